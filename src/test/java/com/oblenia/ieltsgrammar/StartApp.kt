package com.oblenia.ieltsgrammar

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.oblenia.ieltsgrammar.activity.MainActivity
import com.oblenia.ieltsgrammar.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.widget.TextView

/**
 * The app's host, here: launches SplashActivity (Robolectric creates MyApplication first, as the
 * manifest says) against the content stand-in, follows each activity that the app starts, and
 * prints the chapter list as MainActivity shows it. Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        ContentServer.start(RuntimeEnvironment.getApplication())
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var n = 0
        while (activity !is MainActivity && n++ < 200) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(activity).nextStartedActivity
            if (next == null) Thread.sleep(50) else {
                println("started ${next.component!!.className}")
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            }
        }
        check(activity is MainActivity) { "MainActivity did not open" }
        val list = activity.findViewById<RecyclerView>(R.id.rvChapter)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val badge = listOf(R.id.tvTitle1, R.id.tvTitle2, R.id.tvTitle3, R.id.tvTitle4)
                .map { row.findViewById<TextView>(it) }.first { it.visibility == android.view.View.VISIBLE }
            println("${badge.text}. ${row.findViewById<TextView>(R.id.tvTitle).text}")
        }
    }
}
