package com.oblenia.ieltsgrammar

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test

/**
 * The app's host, here: launches SplashActivity (Robolectric creates MyApplication first, as the
 * manifest says) against the content stand-in, opens the activity that it starts, and prints the
 * chapter list as MainActivity shows it. Run with `mvn -B test -Dtest=StartApp`.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = main()
        println("started ${activity.javaClass.name}")
        val list = activity.findViewById<RecyclerView>(R.id.rvChapter)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val badge = listOf(R.id.tvTitle1, R.id.tvTitle2, R.id.tvTitle3, R.id.tvTitle4)
                .map { row.findViewById<TextView>(it) }.first { it.visibility == View.VISIBLE }
            println("${badge.text}. ${row.findViewById<TextView>(R.id.tvTitle).text}")
        }
    }
}
