// Stand-in for the OneSignal push SDK, which no registry here serves. It keeps the context and the
// app id that the app hands it, and does nothing more: no push service is contacted.
package com.onesignal

import android.content.Context

object OneSignal {
    var context: Context? = null
        private set
    private var id: String? = null
    val appId: String?
        get() = id

    fun initWithContext(context: Context) {
        this.context = context
    }

    fun setAppId(appId: String) {
        id = appId
    }
}
