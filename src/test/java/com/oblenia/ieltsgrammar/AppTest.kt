/*
 * Base for the Robolectric tests. Before each test it clears the app's static state (the splash
 * data, the loaded config and more-apps list, the house-ad flag) and makes sure the stub HTTP
 * server is running. Its helpers drive the app from splash to main to a lesson, building each next
 * activity from the intent the previous one started. The looper helpers give Volley replies, which
 * come from real network threads, time to reach the main thread.
 */
package com.oblenia.ieltsgrammar

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContextWrapper
import android.os.Looper.getMainLooper
import android.widget.TextView
import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.GetData
import androidx.recyclerview.widget.RecyclerView
import com.oblenia.ieltsgrammar.activity.DetailActivity
import com.oblenia.ieltsgrammar.activity.MainActivity
import com.oblenia.ieltsgrammar.activity.SplashActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts the app as its host does, against the content stand-in, with the app's statics reset. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application
        get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        // Statics outlive a test in the same JVM, so each is reset here; otherwise the previous
        // test's config and data would leak into the next test.
        SplashActivity.data.clear()
        GetData.APP_CONFIG_JSON = null
        GetData.MORE_APPS_ARRAY = null
        AdsManager.customAds = true
        // Overrides are cleared, but once the server has started it stays up across tests, because
        // start returns early when it already runs.
        ContentServer.overrides.clear()
        ContentServer.start(app)
    }

    /** Serves config.json as changed by edit. */
    fun config(edit: JSONObject.() -> Unit) {
        // Reads the default file from disk on each call, so each call starts from the unedited
        // config. Edits from an earlier call in the same test are dropped.
        ContentServer.overrides["/config.json"] = JSONObject(ContentServer.file("config.json")).apply(edit).toString()
    }

    /**
     * Advances the main looper's clock by 200 ms, running posted and delayed work that falls in
     * that window.
     */
    fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), then idles once more for any
     * follow-on work. It does not fail on timeout; the caller's next assertion does.
     */
    fun idleUntil(done: () -> Boolean) {
        var n = 0
        while (!done() && n++ < 200) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(50)
        }
        idle()
    }

    fun splash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** The dialog that activity shows, once it shows one. */
    fun dialogOf(activity: Activity): Dialog {
        // A dialog's context wraps its activity, so the check compares the wrapper's base context
        // with the activity.
        idleUntil { (ShadowDialog.getLatestDialog()?.context as? ContextWrapper)?.baseContext === activity }
        return ShadowDialog.getLatestDialog()
    }

    fun assertDialog(dialog: Dialog, title: Int, button: String) {
        assertEquals(app.getString(title), dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        assertEquals(button, dialog.findViewById<TextView>(R.id.dialog_button).text.toString())
    }

    /** Opens the activity that from started last, with its intent. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> nextController(from: Activity): ActivityController<T> {
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // The class comes from the started intent's component, so a T that does not match fails
        // with ClassCastException where the result is used.
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    fun <T : Activity> next(from: Activity): T = nextController<T>(from).get()

    /** The app from its splash to the chapter list. */
    fun main(): MainActivity = next(splash())

    /** The lesson of the chapter list's row. */
    fun lesson(row: Int): DetailActivity {
        val main = main()
        // Clicks the row's own view, so that row must already be laid out as a child of the list.
        main.findViewById<RecyclerView>(R.id.rvChapter).getChildAt(row).performClick()
        return next(main)
    }
}
