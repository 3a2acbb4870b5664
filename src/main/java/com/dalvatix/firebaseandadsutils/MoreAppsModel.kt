package com.dalvatix.firebaseandadsutils

/** One app of the config's more-apps list. */
class MoreAppsModel(val appName: String, val appIcon: String, val appPackage: String)
