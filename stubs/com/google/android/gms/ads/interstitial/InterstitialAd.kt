// Stand-in for Google Mobile Ads' interstitial (see ../MobileAds.kt): show() puts up a plain dialog
// and reports it shown, then closes it and reports it dismissed, at once. An ad shows once, and only
// on a running activity; otherwise show() reports a failure to show.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.deliver

class InterstitialAd private constructor(val adUnitId: String) {
    private var callback: FullScreenContentCallback? = null
    private var shown = false

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        this.callback = callback
    }

    fun show(activity: Activity) {
        if (shown || activity.isFinishing || activity.isDestroyed) {
            callback?.onAdFailedToShowFullScreenContent(AdError(3, if (shown) "Ad already shown" else "Activity not running"))
            return
        }
        shown = true
        val dialog = Dialog(activity).apply { setContentView(TextView(activity).apply { text = "AdMob interstitial" }) }
        dialog.show()
        callback?.onAdShowedFullScreenContent()
        dialog.dismiss()
        callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            deliver(adUnitId, { callback.onAdLoaded(InterstitialAd(adUnitId)) }, { callback.onAdFailedToLoad(it) })
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
