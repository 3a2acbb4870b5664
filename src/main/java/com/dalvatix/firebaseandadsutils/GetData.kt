/*
 * Fetches the app's JSON config and answers questions about it. The two-argument constructor sends
 * one Volley GET to R.string.config_url, stores the parsed object and its more_apps array in
 * companion fields, and calls exactly one SplashInterface callback on the result. Any instance,
 * including one made with only a context, reads those shared fields. Its getters therefore see
 * whatever the last successful load stored, or an empty config before any load has succeeded.
 */
package com.dalvatix.firebaseandadsutils

import android.content.Context
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dalvatix.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The app's remote configuration. GetData(context, version) fetches it from R.string.config_url
 * and tells the splash what to do; GetData(context) reads the loaded config. Its format is in the
 * README.
 */
class GetData(private val context: Context) {

    /** Loads the config; the context must implement SplashInterface. */
    constructor(context: Context, appVersion: Int) : this(context) {
        // The cast runs before the request is built, so a context without SplashInterface throws
        // here and nothing is fetched.
        val splash = context as SplashInterface
        val request = StringRequest(Request.Method.GET, context.getString(R.string.config_url),
            { response ->
                val config = try {
                    JSONObject(response)
                } catch (e: JSONException) {
                    // A body that is not a JSON object leaves the stored config as it was and is
                    // handled like maintenance.
                    return@StringRequest splash.handleShowMaintenanceDialog()
                }
                APP_CONFIG_JSON = config
                URL = config.optString("chapters_url")
                MORE_APPS_ARRAY = config.optJSONArray("more_apps")
                // Maintenance takes priority over an update. With maintenance true and a higher
                // version, only the maintenance dialog is shown. Example: for appVersion 5, a
                // config version of 6 asks for an update with the config's package. A version of
                // 5, or a missing one (optInt gives 0), starts the app.
                when {
                    config.optBoolean("maintenance") -> splash.handleShowMaintenanceDialog()
                    config.optInt("version") > appVersion -> splash.handleShowUpdateDialog(config.optString("package"))
                    else -> splash.handleStartApp()
                }
            },
            { splash.handleShowMaintenanceDialog() })
        // Each load creates a new request queue for this one request.
        Volley.newRequestQueue(context).add(request)
    }

    /**
     * Falls back to an empty object when nothing has loaded, so the opt-based getters return empty
     * strings or false instead of throwing.
     */
    private val config: JSONObject
        get() = APP_CONFIG_JSON ?: JSONObject()
    /**
     * getJSONObject throws JSONException when the config has no facebook object, so every facebook
     * switch and ID below fails in that case too. The same holds for admob.
     */
    private val facebook: JSONObject
        get() = config.getJSONObject("facebook")
    private val admob: JSONObject
        get() = config.getJSONObject("admob")

    // Each switch throws JSONException when the config lacks it.
    fun checkAds() = config.getBoolean("ads")
    /**
     * Both flags compare the network string exactly, so both are false when the network is missing
     * or has any other value.
     */
    val isFacebook: Boolean
        get() = config.optString("network") == "facebook"
    val isAdmob: Boolean
        get() = config.optString("network") == "admob"

    fun checkFacebookBanner() = facebook.getBoolean("banner")
    fun checkAdmobBanner() = admob.getBoolean("banner")
    fun checkFacebookInterstitial() = facebook.getBoolean("interstitial")
    fun checkAdmobInterstitial() = admob.getBoolean("interstitial")
    fun checkFacebookInterstitialForceFully() = facebook.getBoolean("interstitial_force")
    fun checkAdmobInterstitialForceFully() = admob.getBoolean("interstitial_force")
    fun checkFacebookNative() = facebook.getBoolean("native")
    fun checkAdmobNative() = admob.getBoolean("native")

    val facebookBannerId: String
        get() = facebook.optString("banner_id")
    val admobBannerId: String
        get() = admob.optString("banner_id")
    val facebookInterstitialId: String
        get() = facebook.optString("interstitial_id")
    val admobInterstitialId: String
        get() = admob.optString("interstitial_id")
    val facebookNativeId: String
        get() = facebook.optString("native_id")
    val admobNativeId: String
        get() = admob.optString("native_id")

    /** The house ad: its text, link and logo URL, "" where the config has none. */
    val customAdsData: ArrayList<String>
        get() {
            val ad = config.optJSONObject("custom_ad") ?: JSONObject()
            return arrayListOf(ad.optString("text"), ad.optString("link"), ad.optString("logo"))
        }

    val moreAppsData: ArrayList<MoreAppsModel>
        get() {
            val apps = MORE_APPS_ARRAY ?: JSONArray()
            // Each entry is read with getJSONObject, so an element that is not an object throws
            // JSONException. Fields missing from an entry become empty strings.
            return ArrayList((0 until apps.length()).map {
                val app = apps.getJSONObject(it)
                MoreAppsModel(app.optString("name"), app.optString("icon"), app.optString("package"))
            })
        }

    companion object {
        /** The chapters' JSON URL, from the config. */
        var URL = ""
        /**
         * Only a successful load sets these two fields, and every instance shares them. The tests
         * reset both to null before each case.
         */
        var APP_CONFIG_JSON: JSONObject? = null
        var MORE_APPS_ARRAY: JSONArray? = null
    }

    interface SplashInterface {
        fun handleShowUpdateDialog(pkgName: String)
        fun handleShowMaintenanceDialog()
        fun handleStartApp()
    }
}
