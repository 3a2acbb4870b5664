// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: only
// the members that AdsManager and AdmobNativeAdView call. No network traffic: a load with an empty ad
// unit id reports a failure, any other reports success, on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/** Reports a load's result on the main thread. */
internal fun deliver(adUnitId: String, onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).post {
        if (adUnitId.isEmpty()) onFailed(LoadAdError(1, "Invalid ad unit id")) else onLoaded()
    }
}

class AdView(context: Context) : TextView(context) {
    var adSize: AdSize? = null
    var adUnitId = ""
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = deliver(adUnitId,
        { text = "AdMob banner"; adListener?.onAdLoaded() },
        { adListener?.onAdFailedToLoad(it) })
}

class AdLoader private constructor(private val adUnitId: String, private val onNativeAd: (NativeAd) -> Unit) {
    class Builder(context: Context, private val adUnitId: String) {
        private var onNativeAd: (NativeAd) -> Unit = {}
        fun forNativeAd(listener: (NativeAd) -> Unit) = apply { onNativeAd = listener }
        fun build() = AdLoader(adUnitId, onNativeAd)
    }

    fun loadAd(request: AdRequest) = deliver(adUnitId, { onNativeAd(NativeAd("AdMob native ad")) }, {})
}
