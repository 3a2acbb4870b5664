/*
 * Shows an exit screen with a rotating header image, a native ad container handed to AdsManager
 * and a four-column grid of other apps taken from GetData. Yes and back both finish the screen,
 * while No opens a fresh MainActivity first, since MainActivity finishes itself before opening
 * this one. Tapping a grid tile opens that app's Play Store page, built from its package name.
 */
package com.oblenia.ieltsgrammar.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.AppListAdapter
import com.dalvatix.firebaseandadsutils.GetData
import com.dalvatix.firebaseandadsutils.MoreAppsModel
import com.dalvatix.view.PushDownAnim
import com.oblenia.ieltsgrammar.R

@Suppress("DEPRECATION")
class ExitActivity : AppCompatActivity(), AppListAdapter.AppListAdapterClick, AdsManager.ActivityComm {

    lateinit var lvMain: RecyclerView
    lateinit var btnNo: AppCompatButton
    lateinit var btnYes: AppCompatButton
    lateinit var getData: GetData
    lateinit var adsManager: AdsManager
    lateinit var imageView: AppCompatImageView
    lateinit var rotate: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        adsManager = AdsManager(this, false, findViewById<LinearLayout>(R.id.native_ad_container))
        imageView = findViewById<AppCompatImageView>(R.id.tv_header_title)
        lvMain = findViewById<RecyclerView>(R.id.lvMain)
        btnNo = findViewById<AppCompatButton>(R.id.no)
        btnYes = findViewById<AppCompatButton>(R.id.yes)
        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate)
        imageView.animation = rotate
        // Yes only finishes this screen; it does not start MainActivity again the way No does.
        PushDownAnim.setPushDownAnimTo(btnYes)
            .setScale(PushDownAnim.MODE_SCALE, 0.89f)
            .setOnClickListener { finish() }

        PushDownAnim.setPushDownAnimTo(btnNo)
            .setScale(PushDownAnim.MODE_SCALE, 0.89f)
            .setOnClickListener {
                // A new MainActivity is needed because the one that opened this screen finished
                // itself before starting it.
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }

        getData = GetData(this)
        // Four tiles per row; the adapter shows whatever list GetData.moreAppsData returns.
        lvMain.layoutManager = GridLayoutManager(this, 4)
        val adapter = AppListAdapter(this, getData.moreAppsData)
        lvMain.adapter = adapter
    }

    /**
     * Back behaves like Yes, so it never returns to the chapter list.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun adapterClicked(position: Int, data: MoreAppsModel?) {
        // Opens the Play Store page of the selected app
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + data!!.appPackage)
            )
        )
    }

    /**
     * Nothing follows an ad closing on this screen; the method only satisfies
     * AdsManager.ActivityComm.
     */
    override fun handleAdClose() {
    }
}
