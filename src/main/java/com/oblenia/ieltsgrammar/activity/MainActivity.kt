/*
 * Lists the chapters held in SplashActivity.data, with a navigation drawer opened from the toolbar
 * for sharing, the privacy policy and more apps. A chapter tap builds a DetailActivity intent into
 * the field i and asks AdsManager to show an interstitial; handleAdClose later starts that intent,
 * so navigation waits on the ad callback. AdsManager is created in onCreate, and its jumping beans
 * run only between onResume and onPause. Back first closes an open drawer, then goes to
 * ExitActivity when a more-apps list is loaded, and otherwise closes normally.
 */
package com.oblenia.ieltsgrammar.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.GetData
import com.oblenia.ieltsgrammar.R
import com.oblenia.ieltsgrammar.adapter.ChapterListAdapter
import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity(), AdsManager.ActivityComm {

    lateinit var dLayout: DrawerLayout
    lateinit var rvChapter: RecyclerView
    lateinit var adsManager: AdsManager
    /**
     * Holds the pending DetailActivity intent: it is written on each chapter tap and read by
     * handleAdClose, so a tap must come before that callback runs.
     */
    lateinit var i: Intent

    private fun init() {
        dLayout = findViewById(R.id.dLayout)
        rvChapter = findViewById(R.id.rvChapter)
    }

    private fun setToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.findViewById<AppCompatImageView>(R.id.toolbarMenu).setOnClickListener {
            dLayout.openDrawer(GravityCompat.START)
        }
        setSupportActionBar(toolbar)
    }

    override fun onResume() {
        // Started here and stopped in onPause, so they run only while this screen is in front.
        adsManager.startJumpingBeans()
        super.onResume()
    }

    override fun onPause() {
        adsManager.stopJumpingBeans()
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored after the process was killed, the chapters are gone: the splash loads them again.
        if (savedInstanceState != null && SplashActivity.data.isEmpty()) {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_main)
        // init has to run before the toolbar and drawer setup, because their listeners use
        // dLayout.
        init()
        setToolbar()
        setNavigationDrawer()

        adsManager = AdsManager(this, findViewById(R.id.adView), findViewById(R.id.adViewCustom))
        adsManager.loadInterstitial()

        rvChapter.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvChapter.adapter =
            ChapterListAdapter(this, SplashActivity.data, object : ChapterListAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // The intent is only stored here; DetailActivity is started from
                    // handleAdClose.
                    i = Intent(this@MainActivity, DetailActivity::class.java)
                    i.putExtra("chapter", SplashActivity.data[position])
                    adsManager.showAndLoadInterstitial()
                }
            })
    }

    private fun setNavigationDrawer() {
        val navigation: NavigationView = findViewById(R.id.navigation)
        navigation.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_share_app -> {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.oblenia.ieltsgrammar"
                    )
                    startActivity(Intent.createChooser(intent, "choose one"))
                }
                R.id.nav_privacy_policy -> {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.policy))
                        )
                    )
                }
                R.id.nav_more_apps -> {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=${getString(R.string.account_id)}")
                        )
                    )
                }
            }
            dLayout.closeDrawers()
            // Returning false leaves the tapped item unselected in the drawer.
            false
        }
    }

    override fun onBackPressed() {
        if (dLayout.isDrawerOpen(GravityCompat.START)) {
            dLayout.closeDrawer(GravityCompat.START)
        } else {
            // ExitActivity is shown only when the more-apps array is loaded and non-empty; this
            // activity finishes, so the exit screen's No button has to start a fresh one.
            if (GetData.MORE_APPS_ARRAY != null && GetData.MORE_APPS_ARRAY!!.length() != 0) {
                val i = Intent(this@MainActivity, ExitActivity::class.java)
                startActivity(i)
                finish()
            } else {
                // With no more-apps list, the default back handling closes this screen.
                super.onBackPressed()
            }
        }
    }

    override fun handleAdClose() {
        // Reached after the interstitial closes; it uses i from the most recent chapter tap.
        startActivity(i)
    }
}
