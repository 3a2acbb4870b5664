/*
 * Shows the launch screen, checks for a connection and, once the startup check hands control back,
 * downloads the chapter list before opening the main screen. onCreate goes full screen, sets the
 * layout, then either passes this activity to GetData as its SplashInterface or shows a no-network
 * dialog whose button closes the splash. The update, maintenance and start handlers below are that
 * interface's methods. handleStartApp queues a Volley GET whose callbacks fill the shared data
 * list and start MainActivity, or show the maintenance dialog on a request or parse error.
 * Separately, gaining window focus runs an entrance animation on the logo and on the container's
 * children.
 */
package com.oblenia.ieltsgrammar.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dalvatix.dialogs.SplashDialog
import com.dalvatix.firebaseandadsutils.GetData
import com.oblenia.ieltsgrammar.R
import com.oblenia.ieltsgrammar.model.Chapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity(), GetData.SplashInterface {

    companion object {

        /**
         * Timings in milliseconds, converted to Long where the animators take them.
         */
        const val STARTUP_DELAY = 100
        const val ANIM_ITEM_DURATION = 500
        const val ITEM_DELAY = 100

        /**
         * Holds the chapter list for the rest of the app. getAndSetData refills it in response
         * order.
         */
        val data : ArrayList<Chapter> = arrayListOf()

    }

    /**
     * Checked before animate, so a focus change starts the animation only while it is false.
     */
    private var animationStarted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Going full screen is best effort: any exception is printed and the splash still opens.
        try {
            setFullScreen()
        } catch (e: Exception ) {
            e.printStackTrace()
        }

        setContentView(R.layout.activity_splash)

        // Without a usable connection no startup request is made at all.
        if(isNetworkConnected()) {
            GetData(this, 1)
        } else {
            noNetworkDialog()
        }
    }

    private fun setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Through decorView, which it installs: before setContentView, window.insetsController
            // has no decor view to ask and throws.
            val controller = window.decorView.windowInsetsController
            // On API 30+ both bars are hidden and come back briefly on a swipe; a null controller
            // leaves them visible.
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
        else {
            // Older versions hide only the status bar, through the window flag.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }

    /** Connected only over Wi-Fi, cellular or (on API 23+) ethernet. */
    private fun isNetworkConnected(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager == null) {
                return false
            }
            // With no active network the capabilities come back null, which counts as not
            // connected.
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?: return false
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else {
            if (connectivityManager == null) {
                return false
            }
            // Before API 23 only Wi-Fi and mobile types count, so an ethernet-only device reports
            // false here.
            val networkInfo: NetworkInfo = connectivityManager.activeNetworkInfo ?: return false
            return networkInfo.type == ConnectivityManager.TYPE_WIFI
                    || networkInfo.type == ConnectivityManager.TYPE_MOBILE
        }
    }

    private fun noNetworkDialog() {
        SplashDialog(this).run {
            setDialogTitle(getString(R.string.no_network_title))
            setDialogMessage(getString(R.string.no_network_text))
            setDialogButtonText("Okay")
            setBtnClick(object : SplashDialog.OnDialogButtonClickListener {
                override fun onClick(v: View?) {
                    // Closing the splash is the only action, so the app cannot continue without a
                    // connection at start.
                    finish()
                }
            })
            show()
        }
    }

    override fun handleShowUpdateDialog(pkgName: String) {
        SplashDialog(this).run {
            setDialogTitle(getString(R.string.update_title))
            setDialogMessage(getString(R.string.update_text))
            setDialogButtonText("Update")
            setBtnClick(object : SplashDialog.OnDialogButtonClickListener {
                override fun onClick(v: View?) {
                    // Opens the store listing for the given package; this button does not close
                    // the splash.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkgName")))
                }
            })
            show()
        }
    }

    override fun handleShowMaintenanceDialog() {
        SplashDialog(this).run {
            setDialogTitle(getString(R.string.maintenance_title))
            setDialogMessage(getString(R.string.maintenance_text))
            setDialogButtonText("Okay")
            setBtnClick(object : SplashDialog.OnDialogButtonClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
            show()
        }
    }

    override fun handleStartApp() {
        // The chapters arrive asynchronously, and the request callbacks in getAndSetData open
        // MainActivity or show the maintenance dialog.
        val check : Boolean = getAndSetData()
        if(!check) {
            handleShowMaintenanceDialog()
        }
    }

    fun startApp() {
        // Finishing removes the splash from the back stack, so going back from MainActivity does
        // not return here.
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        finish()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus && !animationStarted) {
            animate();
            super.onWindowFocusChanged(hasFocus);
        }
    }

    private fun animate() {
        val logoImageView = findViewById<AppCompatImageView>(R.id.img_logo)
        val container = findViewById<ViewGroup>(R.id.container)

        // The logo rises 250 pixels, starting after 100 ms and lasting 500 ms.
        ViewCompat.animate(logoImageView)
            .translationY(-250f)
            .setStartDelay(STARTUP_DELAY.toLong())
            .setDuration(ANIM_ITEM_DURATION.toLong())
            .setInterpolator(DecelerateInterpolator(1.2f))
            .start()

        var i = 0
        val childCount = container.childCount
        while (i < childCount) {
            val v = container.getChildAt(i)
            val viewAnimator : ViewPropertyAnimatorCompat
            // Children are staggered by 100 ms each after a 500 ms base: child 0 starts at 500 ms,
            // child 3 at 800 ms. Non-button views slide 50 pixels down and fade to full opacity
            // over 1000 ms.
            if (v !is Button) {
                viewAnimator = ViewCompat.animate(v)
                    .translationY(50f)
                    .alpha(1f)
                    .setStartDelay((ITEM_DELAY * i + 500).toLong())
                    .setDuration(1000)
            } else {
                // Buttons instead grow to full scale over 500 ms with the same staggered start
                // delay.
                viewAnimator = ViewCompat.animate(v)
                    .scaleY(1f)
                    .scaleX(1f)
                    .setStartDelay((ITEM_DELAY * i + 500).toLong())
                    .setDuration(ANIM_ITEM_DURATION.toLong())
            }

            viewAnimator.setInterpolator(DecelerateInterpolator())
                .start()

            i++
        }
    }

    private fun getAndSetData() : Boolean {

        // The body must be a JSON array of objects with title, exercise and content. Volley
        // delivers both callbacks on the main thread, so they can change the shared list and show
        // dialogs directly.
        val stringReq = StringRequest(Request.Method.GET, GetData.URL,
            { response ->
                // A body that is not such an array is handled as a failed request.
                try {
                    val ja = JSONArray(response)
                    // A splash shown again in the same process replaces the chapters it loaded.
                    data.clear()

                    val len = ja.length()
                    // An empty array leaves the list empty and still opens MainActivity.
                    if (len > 0) {
                        for (i in 0 until len) {
                            // A missing key makes getString throw, which ends the loop and shows
                            // the maintenance dialog while the chapters added before it stay in
                            // the list.
                            val jo: JSONObject = ja.getJSONObject(i)
                            data.add(
                                Chapter(
                                    title = jo.getString("title"),
                                    exercise = jo.getString("exercise"),
                                    content = jo.getString("content")
                                )
                            )
                        }
                    }

                    startApp()
                } catch (e: JSONException) {
                    handleShowMaintenanceDialog()
                }
            },
            { error ->
                handleShowMaintenanceDialog()
            })

        // Each call builds a new request queue; the outcome arrives later through the callbacks
        // above.
        Volley.newRequestQueue(this).add(stringReq)
        // True only means the request was queued.
        return true

    }
}
