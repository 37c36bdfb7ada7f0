package com.prirebex.auto.webview

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.prirebex.auto.conf
import com.prirebex.auto.floating.FloatyWindowManger
import com.prirebex.auto.ui.MainActivity

/** The web UI's bridge, `ddjs`; its calls arrive off the main thread. */
class JSInterface(private val ctx: MainActivity) {
    private val handler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun setHome(home: Boolean) {
        ctx.isHome = home
    }

    @JavascriptInterface
    fun checkAccessibility() = ctx.checkAccessibility()

    @JavascriptInterface
    fun openAccessibility() {
        handler.post(ctx::openAccessibility)
    }

    @JavascriptInterface
    fun checkDrawOverlay() = ctx.checkDrawOverlay()

    @JavascriptInterface
    fun openDrawOverlays() {
        handler.post(ctx::openDrawOverlays)
    }

    /** The script becomes the current one; the floating menu shows once both permissions are given. */
    @JavascriptInterface
    fun runScript(script: String) {
        conf.currentScript = script
        handler.post {
            when {
                !ctx.checkDrawOverlay() -> ctx.openDialogDrawOverlays()
                !ctx.checkAccessibility() -> ctx.openDialogAccessibility()
                else -> FloatyWindowManger.showCircularMenu()
            }
        }
    }
}
