/*
 * Places banner, interstitial and native ads from Facebook or AdMob into layouts supplied by the
 * host screen, and shows a house ad from GetData.customAdsData in a separate custom slot. Each
 * constructor stores the context, builds a GetData, casts the context to ActivityComm and then
 * runs the steps its overload needs. The steps are filling the custom slot, choosing a banner
 * network, preloading an interstitial and requesting a native ad. Every load first reads
 * isNetworkConnected and GetData.APP_CONFIG_JSON, and tries Facebook before AdMob. The shared
 * companion flag customAds decides whether a failed network banner also hides the custom slot and
 * banner area.
 */
package com.dalvatix.firebaseandadsutils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.dalvatix.R
import com.dalvatix.admobnativetemplates.AdmobNativeAdTemplateStyle
import com.dalvatix.admobnativetemplates.AdmobNativeAdView
import com.dalvatix.view.JumpingBeans
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import org.json.JSONException

/**
 * The context passed to any constructor must implement ActivityComm, because every constructor
 * casts it and a non-implementing context throws ClassCastException there.
 */
class AdsManager {
    /**
     * Set first in every constructor, before GetData and any load read it.
     */
    private lateinit var context: Context
    private var facebookBannerAd: com.facebook.ads.AdView? = null

    /**
     * A new instance replaces this one on each Facebook load. showInterstitial shows it only once
     * isAdLoaded reports true.
     */
    private var facebookInterstitialAd: com.facebook.ads.InterstitialAd? = null


    private var admobBannerAd: com.google.android.gms.ads.AdView? = null

    /**
     * Stays null until an AdMob load succeeds, and returns to null after a show or a failed load.
     */
    private var admobInterstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null

    /**
     * The banner container. It is supplied only by the first and last constructors, and the
     * methods that use it dereference it with !!.
     */
    private var adView: LinearLayout? = null
    /**
     * The custom house-ad slot. It is supplied by the same two constructors as adView.
     */
    private var adViewCustom: LinearLayout? = null
    /**
     * The native-ad container. It is supplied only by the constructors that take nativeAdView.
     */
    private var nativeAdView: LinearLayout? = null
    /**
     * Built by startJumpingBeans, so stopJumpingBeans must only be called after it.
     */
    private var jumpingBeans: JumpingBeans? = null
    lateinit var getData: GetData

    private lateinit var activityComm: ActivityComm

    fun stopJumpingBeans() {
        jumpingBeans!!.stopJumping()
    }

    fun startJumpingBeans() {
        val txtAdView = adViewCustom!!.findViewById<TextView>(R.id.ad_view_txt)
        // Animates the whole ad text, from index 0 to its length. For the text "Install" that is
        // characters 0 to 7, looping every 1000 ms.
        jumpingBeans = JumpingBeans.with(txtAdView)
                .makeTextJump(0, txtAdView.text.toString().length)
                .setLoopDuration(1000)
                .build()
    }


    /**
     * Banner-only setup. setCustomAds must run before showBannerAd because it may clear customAds,
     * which showBannerAd reads.
     */
    constructor(context: Context, adView: LinearLayout?, adViewCustom: LinearLayout?) {
        this.context = context
        this.adView = adView
        this.adViewCustom = adViewCustom
        getData = GetData(this.context)
        activityComm = this.context as ActivityComm
        // Offline, the custom view is hidden at once, but setCustomAds still runs and fills it or
        // marks it empty.
        if (!isNetworkConnected) {
            adViewCustom?.visibility = View.GONE
        }
        setCustomAds()
        showBannerAd()
    }

    /**
     * Interstitial-only setup, with no views. The banner, custom and native paths must not be
     * reached from an instance built this way.
     */
    constructor(context: Context, load_interstitial: Boolean) {
        this.context = context
        getData = GetData(this.context)
        activityComm = this.context as ActivityComm

        if (LOAD_INTERSTITIAL == load_interstitial) {
            loadInterstitial()
        }
    }

    /**
     * Native setup. It does no up-front offline hiding here, because loadNativeAds hides the
     * container itself when offline.
     */
    constructor(context: Context, load_interstitial: Boolean, nativeAdView: LinearLayout) {
        this.context = context
        getData = GetData(this.context)
        activityComm = this.context as ActivityComm
        this.nativeAdView = nativeAdView
        if (LOAD_INTERSTITIAL == load_interstitial) {
            loadInterstitial()
        }
        loadNativeAds()
    }

    /**
     * Full setup, which combines the banner, interstitial and native steps in that order.
     */
    constructor(context: Context, load_interstitial: Boolean, nativeAdView: LinearLayout, adView: LinearLayout?, adViewCustom: LinearLayout?) {
        this.context = context
        this.adView = adView
        this.adViewCustom = adViewCustom
        this.nativeAdView = nativeAdView
        getData = GetData(this.context)
        activityComm = this.context as ActivityComm
        if (!isNetworkConnected) {
            adViewCustom?.visibility = View.GONE
            nativeAdView.visibility = View.GONE
        }
        setCustomAds()
        showBannerAd()
        if (LOAD_INTERSTITIAL == load_interstitial) {
            loadInterstitial()
        }
        loadNativeAds()
    }

    private fun setCustomAds() {
        // Index 0 is used as the ad text, 1 as the link opened on click and 2 as the logo image
        // URL. All three must be non-empty for the slot to be filled.
        val arr = getData.customAdsData
        if (arr.get(0) != "" && arr.get(1) != "" && arr.get(2) != "") {
            // Glide loads the image asynchronously, so the logo may appear after the text.
            Glide.with(context).load(arr.get(2)).into(
                adViewCustom!!.findViewById<AppCompatImageView>(R.id.ad_view_logo)
            )
            adViewCustom!!.findViewById<AppCompatTextView>(R.id.ad_view_txt).text = arr.get(0)
            // Clicking anywhere in the slot opens index 1 with ACTION_VIEW.
            adViewCustom!!.setOnClickListener {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(arr.get(1)
                        )
                    )
                )
            }
        } else {
            // Only the custom slot: showBannerAd hides the banner container too when no network
            // banner takes its place.
            adViewCustom!!.visibility = View.GONE
            customAds = false
        }
    }

    /**
     * Hides both the custom slot and the banner container. It needs both views, so it is only
     * usable on instances built with them.
     */
    fun customAdsDisable() {
        adViewCustom!!.visibility = View.GONE
        adView!!.visibility = View.GONE
    }

    /**
     * Chooses Facebook if ads are enabled and its banner check passes, otherwise AdMob under the
     * same checks. If neither qualifies and no custom ad exists, the whole area is hidden. With a
     * custom ad present, the custom slot stays as the banner.
     */
    private fun showBannerAd() {
        try {
            // When offline or when no config has been loaded, nothing changes, so the state
            // setCustomAds left in place remains.
            if (isNetworkConnected && null != GetData.APP_CONFIG_JSON) {
                if (getData.checkAds() && getData.isFacebook && getData.checkFacebookBanner()
                ) {
                    facebookBannerAds()
                } else if (getData.checkAds() && getData.isAdmob && getData.checkAdmobBanner()
                ) {
                    admobBannerAds()
                } else if (!customAds) {
                    customAdsDisable()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same network order as the banner. When neither network qualifies, nothing is loaded
     * and a later showInterstitial goes straight to handleAdClose.
     */
    fun loadInterstitial() {
        try {
            if (isNetworkConnected && null != GetData.APP_CONFIG_JSON) {
                if (getData.checkAds() && getData.isFacebook && getData.checkFacebookInterstitial()
                ) {
                    loadFacebookInterstitialAds()
                } else if (getData.checkAds() && getData.isAdmob && getData.checkAdmobInterstitial()
                ) {
                    loadAdmobInterstitialAds()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Identical to loadInterstitial except that it uses the ForceFully variants of the config
     * checks.
     */
    fun loadInterstitialForceFully() {
        try {
            if (isNetworkConnected && null != GetData.APP_CONFIG_JSON) {
                if (getData.checkAds() && getData.isFacebook && getData.checkFacebookInterstitialForceFully()
                ) {
                    loadFacebookInterstitialAds()
                } else if (getData.checkAds() && getData.isAdmob && getData.checkAdmobInterstitialForceFully()
                ) {
                    loadAdmobInterstitialAds()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * handleAdClose is called directly when nothing can be shown, so the caller always gets
     * exactly one continuation. Otherwise it comes from the dismiss or failed-show callback.
     */
    fun showInterstitial() {

        // Even an ad that is already loaded is not shown while offline.
        if (isNetworkConnected && null != GetData.APP_CONFIG_JSON) {
            // A Facebook instance exists as soon as a load starts, so isAdLoaded is checked. The
            // AdMob field is set only in onAdLoaded, and cleared once its ad is shown.
            if (facebookInterstitialAd != null && facebookInterstitialAd!!.isAdLoaded) {
                facebookInterstitialAd!!.show()
            } else if (admobInterstitialAd != null) {
                // An AdMob interstitial can be shown only once, so the field is cleared and the
                // next show depends on a new load.
                admobInterstitialAd?.show(context as Activity)
                admobInterstitialAd = null
            } else {
                activityComm.handleAdClose()
            }
        } else {
            activityComm.handleAdClose()
        }
    }

    /**
     * Reloads right after showing so an ad is ready for the next call. The Facebook listener of
     * the ad on screen still reports its dismissal after its field is replaced.
     */
    fun showAndLoadInterstitial() {
        try {
            showInterstitial()
            loadInterstitial()
        } catch (e: Exception) {
            activityComm.handleAdClose()
        }
    }

    fun showAndLoadInterstitialForceFully() {
        try {
            showInterstitial()
            loadInterstitialForceFully()
        } catch (e: Exception) {
            activityComm.handleAdClose()
        }
    }

    /**
     * Hides the native container on every path that makes no request, including offline, missing
     * config, no qualifying network and a JSON error.
     */
    private fun loadNativeAds() {
        try {
            if (isNetworkConnected && null != GetData.APP_CONFIG_JSON) {
                if (getData.checkAds() && getData.isFacebook && getData.checkFacebookNative()
                ) {
                    facebookNativeAds()
                } else if (getData.checkAds() && getData.isAdmob && getData.checkAdmobNative()
                ) {
                    admobNativeAds()
                } else {
                    nativeAdView!!.visibility = View.GONE
                }
            } else {
                nativeAdView!!.visibility = View.GONE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            nativeAdView!!.visibility = View.GONE
        }
    }


    /**
     * Recomputed on each read. On M and later it accepts Wi‑Fi, cellular or Ethernet transports on
     * the active network. Earlier versions accept only Wi‑Fi or mobile network types. It reports
     * only the transport, not whether the internet is reachable.
     */
    private val isNetworkConnected: Boolean
        get() {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cm == null) {
                    false
                } else {
                    val capabilities =
                        cm.getNetworkCapabilities(cm.activeNetwork)
                    (capabilities != null
                            && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)))
                }
            } else {
                if (cm == null) {
                    false
                } else {
                    val activeNetwork = cm.activeNetworkInfo
                    (activeNetwork != null
                            && (activeNetwork.type == ConnectivityManager.TYPE_WIFI
                            || activeNetwork.type == ConnectivityManager.TYPE_MOBILE))
                }
            }
        }


    private fun facebookBannerAds() {

        // A 50 dp high Facebook banner.
        facebookBannerAd = com.facebook.ads.AdView(context, getData.facebookBannerId, AdSize.BANNER_HEIGHT_50)

        // Added to the container before loading so it takes its place once filled. Each call adds
        // another view, but showBannerAd runs only from constructors.
        adView!!.addView(facebookBannerAd)

        val listener: AdListener = object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                // When a custom ad exists, it stays visible as the fallback. Otherwise the whole
                // banner area is hidden.
                if (!customAds) {
                    customAdsDisable()
                }
            }

            override fun onAdLoaded(ad: Ad) {
                // A filled network banner replaces the house ad.
                adViewCustom!!.visibility = View.GONE
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }

        val loadAdConfig = facebookBannerAd!!.buildLoadAdConfig().withAdListener(listener).build()
        facebookBannerAd!!.loadAd(loadAdConfig)
    }

    private fun admobBannerAds() {

        admobBannerAd = com.google.android.gms.ads.AdView(context)
        // AdMob needs the size and unit id set before loadAd.
        admobBannerAd!!.adSize = com.google.android.gms.ads.AdSize.BANNER
        admobBannerAd!!.adUnitId = getData.admobBannerId
        adView!!.addView(admobBannerAd)

        val adRequest = AdRequest.Builder().build()
        admobBannerAd!!.adListener = object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                adViewCustom!!.visibility = View.GONE
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                if (!customAds) {
                    customAdsDisable()
                }
            }

            override fun onAdOpened() {}
            override fun onAdClosed() {}
        }

        admobBannerAd!!.loadAd(adRequest)

    }

    private fun loadFacebookInterstitialAds() {
        facebookInterstitialAd = com.facebook.ads.InterstitialAd(context, getData.facebookInterstitialId)

        val listener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {

            }

            // Dismissal is the host's continuation after a Facebook interstitial.
            override fun onInterstitialDismissed(ad: Ad) {
                activityComm.handleAdClose()
            }

            // Errors are ignored, so isAdLoaded stays false and showInterstitial falls through to
            // AdMob or handleAdClose.
            override fun onError(ad: Ad, adError: AdError) {

            }

            override fun onAdLoaded(ad: Ad) {

            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}

        }
        val loadAdConfig = facebookInterstitialAd!!.buildLoadAdConfig().withAdListener(listener).build()
        facebookInterstitialAd!!.loadAd(loadAdConfig)
    }


    private fun loadAdmobInterstitialAds() {

        InterstitialAd.load(
            context,
            getData.admobInterstitialId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Clearing the field makes showInterstitial fall through to handleAdClose.
                    admobInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    admobInterstitialAd = interstitialAd
                    if (null != admobInterstitialAd) {
                        // The callback is attached at load time, so the show in showInterstitial
                        // reports back through dismissal or a failed show.
                        admobInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                activityComm.handleAdClose()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                                activityComm.handleAdClose()
                            }
                        })
                    }
                }
            })
    }

    private fun facebookNativeAds() {
        val nativeAd = NativeAd(context, getData.facebookNativeId)
        val listener: NativeAdListener = object : NativeAdListener {
            override fun onError(ad: Ad, adError: AdError) {

            }

            override fun onAdLoaded(ad: Ad) {
                // Renders with the SDK's default native template, full width and wrap-content
                // height.
                val adView = NativeAdView.render(context, nativeAd)
                nativeAdView!!.addView(adView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {}
            override fun onMediaDownloaded(ad: Ad) {}
        }

        // MediaCacheFlag.ALL asks the SDK to cache the ad's media along with the load.
        val loadAdConfig = nativeAd.buildLoadAdConfig().withAdListener(listener).withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).build()

        nativeAd.loadAd(loadAdConfig)
    }

    private fun admobNativeAds() {
        // Each delivered native ad inflates admob_native_medium, adds it to the container and
        // binds the ad through the template with default styles.
        val adLoader = AdLoader.Builder(context, getData.admobNativeId)
                .forNativeAd { nativeAd ->
                    val styles = AdmobNativeAdTemplateStyle.Builder().build()
                    val view: View = LayoutInflater.from(context).inflate(R.layout.admob_native_medium, null, false)
                    nativeAdView!!.addView(view)
                    val template = view.findViewById<AdmobNativeAdView>(R.id.my_template)
                    template.setStyles(styles)
                    template.setNativeAd(nativeAd)
                }.build()

        adLoader.loadAd(AdRequest.Builder().build())
    }


    companion object {
        var adsModulo = 3
        /**
         * Lives in the companion, so it is shared by every instance. It stays true until a
         * setCustomAds call finds incomplete data.
         */
        var customAds = true
        /**
         * Named values for the load_interstitial constructor arguments.
         */
        const val LOAD_INTERSTITIAL = true
        const val NOT_LOAD_INTERSTITIAL = false
    }

    /**
     * Implemented by the host context. handleAdClose is where the host resumes after an
     * interstitial is dismissed, fails to show or is skipped.
     */
    interface ActivityComm {
        fun handleAdClose()
    }
}
