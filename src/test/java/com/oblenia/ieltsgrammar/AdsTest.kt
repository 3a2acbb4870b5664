/*
 * Robolectric tests of the ad behaviour against configs served by the local stub server. Each test
 * edits the default config with config { } before building the screens. It then checks which of
 * these appear: the house ad, the network banner, the native slot or an interstitial dialog.
 */
package com.oblenia.ieltsgrammar

import android.content.Intent
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvatix.firebaseandadsutils.AdsManager
import com.oblenia.ieltsgrammar.activity.DetailActivity
import com.oblenia.ieltsgrammar.activity.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AdsTest : AppTest() {

    /**
     * Sets one key inside the config's facebook object. Throws if that object is absent.
     */
    private fun JSONObject.facebook(key: String, value: Any?): JSONObject = apply { getJSONObject("facebook").put(key, value) }

    private fun visibility(activity: android.app.Activity, id: Int) = activity.findViewById<View>(id).visibility

    /**
     * With the facebook banner switched off, the house ad is shown on the main screen.
     */
    @Test
    fun houseAdShowsTheConfigsTextOpensItsLinkAndJumpsWhileResumed() {
        config { facebook("banner", false) }
        val controller = nextController<MainActivity>(splash())
        val main = controller.get()
        val text = main.findViewById<TextView>(R.id.ad_view_txt)
        assertEquals(View.VISIBLE, visibility(main, R.id.adViewCustom))
        assertEquals("Learn 3000 English words", text.text.toString())
        // Any span counts here; it shows that the house ad's text carries the animation spans
        // while the screen is resumed.
        assertTrue((text.text as Spanned).getSpans(0, text.length(), Any::class.java).isNotEmpty())
        main.findViewById<View>(R.id.adViewCustom).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.oblenia.vocabulary", shadowOf(main).nextStartedActivity.dataString)
        // Pausing main stops the jumping: the text stays the same but loses its spans.
        controller.pause()
        assertEquals("Learn 3000 English words", text.text.toString())
        assertFalse(text.text is Spanned)
    }

    @Test
    fun networkBannerTakesTheHouseAdsPlace() {
        // For each network value, the banner area holds one view of that network's AdView class
        // and the house ad is hidden.
        for ((network, banner) in mapOf("facebook" to com.facebook.ads.AdView::class.java, "admob" to com.google.android.gms.ads.AdView::class.java)) {
            config { put("network", network) }
            val main = main()
            assertEquals(View.GONE, visibility(main, R.id.adViewCustom))
            assertEquals(View.VISIBLE, visibility(main, R.id.adView))
            assertEquals(banner, main.findViewById<ViewGroup>(R.id.adView).getChildAt(0).javaClass)
        }
    }

    @Test
    fun houseAdWithAnEmptyFieldHidesAndTheBannerAreaStaysOnlyForANetworkBanner() {
        // An empty logo makes the house ad hide, while the network banner still fills adView with
        // one child.
        config { getJSONObject("custom_ad").put("logo", "") }
        var main = main()
        assertEquals(View.GONE, visibility(main, R.id.adViewCustom))
        assertEquals(View.VISIBLE, visibility(main, R.id.adView))
        assertEquals(1, main.findViewById<ViewGroup>(R.id.adView).childCount)

        // With ads also switched off, both the house ad and the banner area are hidden.
        config { getJSONObject("custom_ad").put("logo", ""); put("ads", false) }
        main = main()
        assertEquals(listOf(View.GONE, View.GONE), listOf(visibility(main, R.id.adViewCustom), visibility(main, R.id.adView)))
    }

    @Test
    fun configWithoutASwitchKeepsTheHouseAdAndHidesTheNativeSlot() {
        // With the banner and native switches removed, the house ad still shows, no banner is
        // added and the native slot is hidden.
        config { getJSONObject("facebook").remove("banner"); getJSONObject("facebook").remove("native") }
        val detail = lesson(0)
        assertEquals(View.VISIBLE, visibility(detail, R.id.adViewCustom))
        assertEquals(0, detail.findViewById<ViewGroup>(R.id.adView).childCount)
        assertEquals(View.GONE, visibility(detail, R.id.native_ad_container))
    }

    @Test
    fun nativeSlotShowsEachNetworksAd() {
        // The default config fills the native slot with one child.
        var slot = lesson(0).findViewById<ViewGroup>(R.id.native_ad_container)
        assertEquals(View.VISIBLE, slot.visibility)
        assertEquals(1, slot.childCount)

        config { put("network", "admob") }
        slot = lesson(0).findViewById(R.id.native_ad_container)
        // With admob as the network, the slot holds the AdMob template, and its headline view
        // shows the ad's headline.
        assertEquals("AdMob native ad", slot.findViewById<TextView>(R.id.native_headline).text.toString())
    }

    @Test
    fun interstitialsFollowTheirSwitchesAndTheScreenAlwaysGoesOn() {
        config { facebook("interstitial", false) }
        var main = main()
        // Sets main.i to a lesson intent, runs call, and requires exactly one activity start, so
        // the screen opens whether or not an ad showed. A new shown dialog counts as the
        // interstitial.
        fun shows(call: () -> Unit): Boolean {
            val before = ShadowDialog.getShownDialogs().size
            main.i = Intent(main, DetailActivity::class.java)
            call()
            idle()
            assertNotNull(shadowOf(main).nextStartedActivity)
            // A second start here would mean the lesson was opened twice.
            assertNull(shadowOf(main).nextStartedActivity)
            return ShadowDialog.getShownDialogs().size > before
        }
        var ads = AdsManager(main, AdsManager.LOAD_INTERSTITIAL)
        idle()
        // With the facebook interstitial switch off, the plain and forced shows skip the ad.
        // showAndLoadInterstitial still shows one.
        assertFalse(shows { ads.showInterstitial() })
        assertFalse(shows { ads.showAndLoadInterstitialForceFully() })
        assertTrue(shows { ads.showAndLoadInterstitial() })

        config { put("network", "admob") }
        main = main()
        // NOT_LOAD_INTERSTITIAL loads nothing at first, so the first show has no ad and only opens
        // the screen.
        ads = AdsManager(main, AdsManager.NOT_LOAD_INTERSTITIAL)
        idle()
        assertFalse(shows { ads.showInterstitial() })
        ads.loadInterstitial()
        idle()
        assertTrue(shows { ads.showInterstitial() })
        assertFalse(shows { ads.showInterstitial() }) // that ad is spent
        ads.loadInterstitial()
        idle()
        // With main finishing, the loaded ad is not shown, yet shows still sees the lesson start.
        main.finish()
        assertFalse(shows { ads.showInterstitial() }) // it fails to show
    }
}
