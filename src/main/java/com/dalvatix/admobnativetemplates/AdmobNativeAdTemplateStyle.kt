package com.dalvatix.admobnativetemplates

/** The look of an AdmobNativeAdView; a style built with no options keeps the template's layout as it is. */
class AdmobNativeAdTemplateStyle private constructor() {
    class Builder {
        fun build() = AdmobNativeAdTemplateStyle()
    }
}
