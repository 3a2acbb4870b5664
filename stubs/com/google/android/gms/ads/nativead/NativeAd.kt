// Stand-in for Google Mobile Ads' native ad (see ../MobileAds.kt): the ad that AdLoader hands over.
package com.google.android.gms.ads.nativead

class NativeAd(val headline: String)
