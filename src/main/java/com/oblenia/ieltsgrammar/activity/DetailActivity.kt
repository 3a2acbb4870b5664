/*
 * Shows one chapter, taken from the launching intent, as HTML text, and offers a link to its
 * exercise when it has one. Tapping the exercise builds the intent into the field i and asks
 * AdsManager to show an interstitial. Navigation then happens in handleAdClose, the
 * AdsManager.ActivityComm callback, which starts that stored intent. adsManager is created in
 * onCreate, before onResume and onPause, which both use it.
 */
package com.oblenia.ieltsgrammar.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.dalvatix.firebaseandadsutils.AdsManager
import com.oblenia.ieltsgrammar.R
import com.oblenia.ieltsgrammar.model.Chapter

class DetailActivity : AppCompatActivity(),AdsManager.ActivityComm {
    lateinit var tvExercise: AppCompatTextView
    lateinit var tvContent: AppCompatTextView
    lateinit var chapter: Chapter
    lateinit var i: Intent
    lateinit var adsManager : AdsManager
    private fun init() {
        tvExercise = findViewById(R.id.tvExercise)
        tvContent = findViewById(R.id.tvContent)
        // The extra must hold a Chapter, since the cast throws otherwise.
        chapter = intent.getSerializableExtra("chapter") as Chapter
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarMenu = toolbar.findViewById<AppCompatImageView>(R.id.toolbarMenu)
        toolbarMenu.setOnClickListener { onBackPressed() }
        var displayTitle = chapter.title
        // Titles over 20 characters are cut to 18 plus "...", so a 25-character title shows as 21
        // characters.
        if (displayTitle.length > 20) displayTitle =
            displayTitle.substring(0, 18) + "..."
        val toolbarTitle = toolbar.findViewById<AppCompatTextView>(R.id.toolbarTitle)
        toolbarTitle.text = displayTitle
        setSupportActionBar(toolbar)
    }

    override fun onResume() {
        adsManager.startJumpingBeans()
        super.onResume()
    }
    override fun onPause() {
        adsManager.stopJumpingBeans()
        super.onPause()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        init()
        setToolbar()

        // AdsManager is built after setContentView because it takes the three ad containers from
        // this layout.
        adsManager = AdsManager(this, false, findViewById<LinearLayout>(R.id.native_ad_container),  findViewById<LinearLayout>(R.id.adView),findViewById<LinearLayout>(R.id.adViewCustom))
        adsManager.loadInterstitial()



        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24, and older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent.text = Html.fromHtml(chapter.content, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvContent.text = Html.fromHtml(chapter.content)
        }
        // An empty exercise string means the chapter has no exercise, so the link is hidden.
        if (chapter.exercise == "") {

            tvExercise.visibility = View.GONE
        } else {
            tvExercise.visibility = View.VISIBLE
            // The intent is stored in a field instead of being started, so that handleAdClose can
            // start it later.
            tvExercise.setOnClickListener { v: View? ->
                i = Intent(this, ExerciseActivity::class.java)
                i.putExtra("exercise_url", chapter.exercise)
                i.putExtra("title", chapter.title)
                adsManager.showInterstitial()
            }
        }
    }

    override fun handleAdClose() {
        startActivity(i)
    }
}
