/*
 * Hosts the app's web UI in a WebView and runs it only while Api holds a token; otherwise the user
 * is routed to LoginActivity. With a token it starts the foreground service, configures the
 * WebView, exposes JSInterface to page scripts as ddjs and loads conf.uiBaseUrl.
 */
package com.prirebex.auto.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prirebex.auto.Pref
import com.prirebex.auto.R
import com.prirebex.auto.api.Api
import com.prirebex.auto.autojs.GlobalLauncher
import com.prirebex.auto.conf
import com.prirebex.auto.service.ForegroundService
import com.prirebex.auto.webview.JSInterface
import com.prirebex.auto.webview.Setting

class MainActivity : BaseActivity() {
    private val LOG_TAG = "MainActivity"
    private val handler = Handler(Looper.getMainLooper())
    var isHome = true

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Every new intent delivered to this running instance calls GlobalLauncher.Stop().
        GlobalLauncher.Stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Checked before any WebView setup, so a missing token skips loading the UI entirely.
        if (Api.token.isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        ForegroundService.start(this)
        findViewById<WebView>(R.id.webView).isHapticFeedbackEnabled = false
        val settings = findViewById<WebView>(R.id.webView).settings
        Setting.webView(settings)
        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                view?.clearHistory()
                view?.loadUrl("file:///android_asset/error.html")
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (Uri.parse(url).host == Uri.parse(conf.uiBaseUrl).host) {
                    Setting.loadurlMethod(view, url)
                    return false
                }
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    // no installed app opens this link
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d(LOG_TAG, "加载完成：$url")
            }
        })
        // Added before loadUrl so the interface is present for the first page's scripts.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(JSInterface(this), "ddjs")
        findViewById<WebView>(R.id.webView).loadUrl(conf.uiBaseUrl)
    }

    override fun onBackPressed() {
        // 点击返回键直接隐藏到后台，而不是杀死进程
        if (!isHome && findViewById<WebView>(R.id.webView).canGoBack()) {
            // The WebView steps back only when isHome is false and it has history; otherwise the
            // activity stays alive in the background.
            findViewById<WebView>(R.id.webView).goBack()
            return
        }
        moveTaskToBack(true)
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so a token that has become empty sends the user to login with
        // the saved credentials wiped.
        if (Api.token.isNullOrEmpty()) {
            Pref.setLoginPasswd("")
            Pref.setLoginUser("")
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
