// Stand-in for Meta Audience Network (com.facebook.ads), which no registry here serves: only the
// members that AdsManager calls. No network traffic: a load with an empty placement id reports an
// error, any other reports success, on the main thread; an interstitial's show() puts up a plain
// dialog and reports its display, then closes it and reports its dismissal, at once.
package com.facebook.ads

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

interface Ad {
    val placementId: String
}

class AdError(val errorCode: Int, val errorMessage: String)

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

interface NativeAdListener : AdListener {
    fun onMediaDownloaded(ad: Ad)
}

enum class AdSize(val height: Int) { BANNER_HEIGHT_50(50) }

class LoadAdConfig<L : AdListener>(val listener: L?)

class LoadAdConfigBuilder<L : AdListener> {
    private var listener: L? = null
    fun withAdListener(listener: L) = apply { this.listener = listener }
    fun withMediaCacheFlag(flag: NativeAdBase.MediaCacheFlag) = this
    fun build() = LoadAdConfig(listener)
}

/** Reports the load's result to the listener on the main thread; onLoaded runs first on success. */
private fun deliver(ad: Ad, listener: AdListener?, onLoaded: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
        if (ad.placementId.isEmpty()) {
            listener?.onError(ad, AdError(1001, "No fill"))
        } else {
            onLoaded()
            listener?.onAdLoaded(ad)
        }
    }
}

class AdView(context: Context, override val placementId: String, adSize: AdSize) : TextView(context), Ad {
    fun buildLoadAdConfig() = LoadAdConfigBuilder<AdListener>()
    fun loadAd(config: LoadAdConfig<AdListener>) = deliver(this, config.listener) { text = "Audience Network banner" }
}

class InterstitialAd(private val context: Context, override val placementId: String) : Ad {
    var isAdLoaded = false
        private set
    private var listener: InterstitialAdListener? = null

    fun buildLoadAdConfig() = LoadAdConfigBuilder<InterstitialAdListener>()
    fun loadAd(config: LoadAdConfig<InterstitialAdListener>) {
        listener = config.listener
        deliver(this, listener) { isAdLoaded = true }
    }

    fun show(): Boolean {
        val dialog = Dialog(context).apply { setContentView(TextView(context).apply { text = "Audience Network interstitial" }) }
        dialog.show()
        listener?.onInterstitialDisplayed(this)
        dialog.dismiss()
        listener?.onInterstitialDismissed(this)
        return true
    }
}

abstract class NativeAdBase(override val placementId: String) : Ad {
    enum class MediaCacheFlag { ALL }
}

class NativeAd(context: Context, placementId: String) : NativeAdBase(placementId) {
    fun buildLoadAdConfig() = LoadAdConfigBuilder<NativeAdListener>()
    fun loadAd(config: LoadAdConfig<NativeAdListener>) = deliver(this, config.listener) {}
}

object NativeAdView {
    fun render(context: Context, nativeAd: NativeAd): View =
        TextView(context).apply { text = "Audience Network native ad" }
}
