/*
 * Tests the main chapter list and its navigation. It covers the rows and their taps, the restart
 * when the static data is gone, the drawer's three menu actions, back with and without more apps,
 * and the chapter adapter's number badge and background rules.
 */
package com.oblenia.ieltsgrammar

import android.content.Intent
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.oblenia.ieltsgrammar.activity.DetailActivity
import com.oblenia.ieltsgrammar.activity.ExitActivity
import com.oblenia.ieltsgrammar.activity.MainActivity
import com.oblenia.ieltsgrammar.activity.SplashActivity
import com.oblenia.ieltsgrammar.adapter.ChapterListAdapter
import com.oblenia.ieltsgrammar.model.Chapter
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MainTest : AppTest() {

    /** Runs the drawer's animation to its end (Robolectric draws no frames). */
    private fun settle(main: MainActivity): DrawerLayout {
        val drawer = main.findViewById<DrawerLayout>(R.id.dLayout)
        // Runs 60 steps of 16 ms, about one second in all. Each step calls computeScroll so the
        // drawer's scroller advances.
        repeat(60) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16))
            drawer.computeScroll()
        }
        return drawer
    }

    private fun openDrawer(main: MainActivity): DrawerLayout {
        main.findViewById<View>(R.id.toolbarMenu).performClick()
        return settle(main)
    }

    @Test
    fun listShowsEachChapterAndTapOpensItsLessonAfterTheInterstitial() {
        val main = main()
        val list = main.findViewById<RecyclerView>(R.id.rvChapter)
        // The default content has three chapters.
        assertEquals(3, list.childCount)
        val row = list.getChildAt(1)
        assertEquals("2", row.findViewById<TextView>(R.id.tvTitle1).text.toString())
        assertEquals("Articles: a, an and the", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        row.findViewById<View>(R.id.llMain).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("Articles: a, an and the", (detail.getSerializableExtra("chapter") as Chapter).title)
        // Exactly one activity started, so the lesson opens only once.
        assertNull(shadowOf(main).nextStartedActivity)

        SplashActivity.data.clear() // as after the process was killed
        // Creating main from saved state while the splash data is empty sends the user back to
        // splash and finishes main.
        val restored = Robolectric.buildActivity(MainActivity::class.java).create(Bundle()).get()
        assertEquals(SplashActivity::class.java.name, shadowOf(restored).nextStartedActivity.component!!.className)
        assertTrue(restored.isFinishing)
    }

    @Test
    fun drawerSharesOpensPolicyAndMoreAppsThenCloses() {
        val main = main()
        val expected = mapOf(
            R.id.nav_share_app to Intent.ACTION_CHOOSER,
            R.id.nav_privacy_policy to app.getString(R.string.policy),
            R.id.nav_more_apps to "https://play.google.com/store/apps/developer?id=" + app.getString(R.string.account_id))
        for ((item, target) in expected) {
            val drawer = openDrawer(main)
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))
            val menu = main.findViewById<NavigationView>(R.id.navigation).menu
            // Share is checked by its chooser action and the other two items by the address they
            // open. Every item must also close the drawer.
            menu.performIdentifierAction(item, 0)
            val started = shadowOf(main).nextStartedActivity
            assertEquals(target, if (item == R.id.nav_share_app) started.action else started.dataString)
            assertFalse(settle(main).isDrawerOpen(GravityCompat.START))
        }
    }

    @Test
    fun backClosesTheDrawerThenOpensExitOnlyWhenThereAreMoreApps() {
        var main = main()
        openDrawer(main)
        // The first back only closes the open drawer and keeps main.
        main.onBackPressed()
        assertFalse(settle(main).isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertEquals(ExitActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)

        // With an empty more_apps list, back finishes main and starts nothing.
        config { put("more_apps", JSONArray()) }
        main = main()
        main.onBackPressed()
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(main.isFinishing)
    }

    @Test
    fun badgeViewFollowsTheNumbersDigitsAndBackgroundsTheRule() {
        // A thousand chapters, so positions reach a four-digit number.
        val chapters = ArrayList((0..999).map { Chapter("Chapter $it", "", "") })
        val adapter = ChapterListAdapter(app, chapters, object : ChapterListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {}
        })
        val parent = FrameLayout(ContextThemeWrapper(app, R.style.AppTheme))
        val badges = listOf(R.id.tvTitle1, R.id.tvTitle2, R.id.tvTitle3, R.id.tvTitle4)
        // The number shown is position + 1, and its digit count picks the one visible badge.
        // Numbers 1 to 9 use the first badge, 10 to 99 the second, 100 to 999 the third, and 1000
        // the fourth. Example: position 99 shows "100" in tvTitle3.
        val cases = mapOf(0 to 0, 8 to 0, 9 to 1, 98 to 1, 99 to 2, 998 to 2, 999 to 3)
        for ((position, badge) in cases) {
            val holder = adapter.onCreateViewHolder(parent, 0)
            adapter.onBindViewHolder(holder, position)
            val shown = badges.filter { holder.itemView.findViewById<View>(it).visibility == View.VISIBLE }
            assertEquals(listOf(badges[badge]), shown)
            assertEquals("${position + 1}", holder.itemView.findViewById<TextView>(badges[badge]).text.toString())
        }
        // Badge backgrounds for positions 0 to 3 are no_bg_one, no_bg_four, no_bg_three and
        // no_bg_two, in that order.
        val backgrounds = mapOf(0 to R.drawable.no_bg_one, 3 to R.drawable.no_bg_two, 2 to R.drawable.no_bg_three, 1 to R.drawable.no_bg_four)
        for ((position, background) in backgrounds) {
            val holder = adapter.onCreateViewHolder(parent, 0)
            adapter.onBindViewHolder(holder, position)
            assertEquals(background, shadowOf(holder.itemView.findViewById<View>(R.id.tvTitle1).background).createdFromResId)
        }
    }
}
