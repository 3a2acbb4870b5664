/*
 * Tests SplashActivity under Robolectric: each test builds the splash through AppTest helpers,
 * drives it, then checks the dialog it shows or the activity it starts. Push setup and full-screen
 * mode are checked right after creation, but the logo animation only after window focus and two
 * seconds of main-looper time. Failure cases change the network state, the served config or
 * ContentServer.overrides before calling splash(), since the splash reads them as it starts.
 */
package com.oblenia.ieltsgrammar

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import com.oblenia.ieltsgrammar.activity.SplashActivity
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashTest : AppTest() {

    @Test
    fun startHandsPushItsIdGoesFullScreenAndAnimates() {
        val splash = splash()
        assertSame(app, OneSignal.context)
        assertEquals("ONESIGNAL_APP_ID", OneSignal.appId)
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            splash.window.insetsController!!.systemBarsBehavior)
        splash.onWindowFocusChanged(true)
        // Advances the main looper's clock by two seconds so work posted on focus, such as the
        // logo and fade animations, has run before the checks below.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(-250f, splash.findViewById<View>(R.id.img_logo).translationY)
        val container = splash.findViewById<ViewGroup>(R.id.container)
        // The container's last child must end fully opaque.
        assertEquals(1f, container.getChildAt(container.childCount - 1).alpha)
    }

    @Test
    fun noNetworkShowsDialogAndOkayFinishes() {
        // With no active network info the splash sees no connection and shows the no-network
        // dialog.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = splash()
        val dialog = dialogOf(splash)
        assertDialog(dialog, R.string.no_network_title, "Okay")
        dialog.findViewById<View>(R.id.dialog_button).performClick()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun configStartsTheAppWithTheServedChapters() {
        main() // throws unless the splash opens MainActivity
        // SplashActivity.data is shared static state; after two starts it must still hold the
        // three served titles once each, not six.
        main() // a second start in the same process
        assertEquals(listOf("Present Simple", "Articles: a, an and the", "Reported Speech"), SplashActivity.data.map { it.title })
    }

    @Test
    fun newerVersionShowsUpdateThatOpensTheStorePage() {
        // A served version of 2 brings up the update dialog, and the package value becomes the id
        // in the store link checked below.
        config { put("version", 2).put("package", "com.oblenia.next") }
        val splash = splash()
        val dialog = dialogOf(splash)
        assertDialog(dialog, R.string.update_title, "Update")
        dialog.findViewById<View>(R.id.dialog_button).performClick()
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.oblenia.next", store.dataString)
    }

    @Test
    fun maintenanceAndFailedRequestsShowMaintenanceThatFinishes() {
        // Maintenance on, a missing config or chapters body, and an unparseable body for each must
        // all end in the same maintenance dialog.
        val cases = listOf<() -> Unit>(
            { config { put("maintenance", true) } },
            { ContentServer.overrides["/config.json"] = null },
            { ContentServer.overrides["/chapters.json"] = null },
            { ContentServer.overrides["/config.json"] = "not json" },
            { ContentServer.overrides["/chapters.json"] = "not json" })
        for (case in cases) {
            // Clearing first keeps one case's override from leaking into the next.
            ContentServer.overrides.clear()
            case()
            val splash = splash()
            val dialog = dialogOf(splash)
            assertDialog(dialog, R.string.maintenance_title, "Okay")
            dialog.findViewById<View>(R.id.dialog_button).performClick()
            assertTrue(splash.isFinishing)
            // No activity is started, so the app never gets past the splash.
            assertEquals(null, shadowOf(splash).nextStartedActivity)
        }
    }
}
