/*
 * Fills the native-ad template from a loaded AdMob native ad. setNativeAd copies the ad's headline
 * into the layout's native_headline TextView, so the view must already hold that child when it is
 * called. setStyles only stores the style it is given.
 */
package com.dalvatix.admobnativetemplates

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvatix.R
import com.google.android.gms.ads.nativead.NativeAd

/** The template of layout admob_native_medium: shows an AdMob native ad's headline. */
class AdmobNativeAdView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var styles: AdmobNativeAdTemplateStyle? = null

    fun setStyles(styles: AdmobNativeAdTemplateStyle) {
        this.styles = styles
    }

    fun setNativeAd(nativeAd: NativeAd) {
        findViewById<TextView>(R.id.native_headline).text = nativeAd.headline
    }
}
