package com.prirebex.auto

object conf {
    var baseUrl = BuildConfig.BASE_URL
    var uiBaseUrl = BuildConfig.UI_BASE_URL

    /** The script that the web UI chose; the floating menu's start runs it. */
    var currentScript: String? = null

    fun ClearCurrentScript() {
        currentScript = null
    }
}
