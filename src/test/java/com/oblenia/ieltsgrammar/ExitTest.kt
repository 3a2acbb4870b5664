/*
 * Tests the exit screen that back opens from the main screen. It covers the grid of more apps, the
 * store link of a tapped app, the header animation, the native slot, and each way out of the
 * screen.
 */
package com.oblenia.ieltsgrammar

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblenia.ieltsgrammar.activity.ExitActivity
import com.oblenia.ieltsgrammar.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ExitTest : AppTest() {

    private fun exit(): ExitActivity {
        val main = main()
        main.onBackPressed()
        return next(main)
    }

    @Test
    fun exitShowsMoreAppsGridAndItsButtonsLeaveOrReturn() {
        var exit = exit()
        val grid = exit.findViewById<RecyclerView>(R.id.lvMain)
        // The grid has four columns and shows the default config's two more apps, in order.
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Vocabulary", "Idioms"), (0 until grid.childCount).map {
            grid.getChildAt(it).findViewById<TextView>(R.id.app_item_name).text.toString()
        })
        grid.getChildAt(1).performClick()
        val store = shadowOf(exit).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.oblenia.idioms", store.dataString)
        assertNotNull(exit.findViewById<View>(R.id.tv_header_title).animation)
        assertEquals(1, exit.findViewById<ViewGroup>(R.id.native_ad_container).childCount)

        val yes = exit.findViewById<View>(R.id.yes)
        // Touch down scales yes to 0.89 once the looper runs the animation. Touch up restores 1
        // and, as a click, finishes the screen.
        yes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idle()
        assertEquals(0.89f, yes.scaleX)
        yes.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
        assertEquals(1f, yes.scaleX)
        assertTrue(exit.isFinishing)

        exit = exit()
        // The no button starts main again and finishes the exit screen.
        exit.findViewById<View>(R.id.no).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(exit).nextStartedActivity.component!!.className)
        assertTrue(exit.isFinishing)

        exit = exit()
        // Back finishes the exit screen.
        exit.onBackPressed()
        assertTrue(exit.isFinishing)
    }
}
