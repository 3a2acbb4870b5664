/*
 * Initializes the OneSignal SDK with the application context, then sets its app id.
 */
package com.oblenia.ieltsgrammar

import android.app.Application
import com.onesignal.OneSignal

class MyApplication:Application() {

    override fun onCreate() {
        super.onCreate()
        OneSignal.initWithContext(this);
        OneSignal.setAppId("ONESIGNAL_APP_ID");
    }

}
