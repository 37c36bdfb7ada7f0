package com.prirebex.auto

import android.os.Environment
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.prirebex.auto.ui.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import server.StubServer
import java.io.File
import java.time.Duration

/** Starts the server stand-in with the account user/pass and points conf at it. */
fun startServer(version: String = BuildConfig.VERSION_NAME, apk: File? = null): HttpServer {
    val server = StubServer.start(0, version, "", apk?.path ?: "", "user=pass")
    conf.baseUrl = "http://127.0.0.1:${server.address.port}"
    conf.uiBaseUrl = conf.baseUrl + "/ui"
    return server
}

/** Runs the main looper until the condition holds, while the HTTP calls answer on their threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

/** Starts the app's launcher, on a host that has the shared storage that a phone has. */
fun startSplash(): SplashActivity {
    ShadowEnvironment.addExternalDir("sdcard")
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    return Robolectric.setupActivity(SplashActivity::class.java)
}

/** Writes the debug settings that SplashActivity.initTestConf reads, pointing the app at url. */
fun writeDebugConf(url: String) {
    val dir = Environment.getExternalStorageDirectory().apply { mkdirs() }
    File(dir, "phgodebug.conf").writeText("""{"base_url":"$url","ui_base_url":"$url/ui"}""")
}

fun clickLatestDialogsPositiveButton() {
    (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
}
