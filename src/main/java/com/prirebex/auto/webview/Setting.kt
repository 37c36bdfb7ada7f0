/*
 * Enables JavaScript and DOM storage in a WebView's settings and loads a URL; both only forward to
 * WebView.
 */
package com.prirebex.auto.webview

import android.webkit.WebSettings
import android.webkit.WebView

object Setting {
    fun webView(settings: WebSettings) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    fun loadurlMethod(view: WebView, url: String) {
        view.loadUrl(url)
    }
}
