/*
 * Robolectric tests of SplashActivity. They check that it shows the version, asks for all-files
 * access and logs in with the saved credentials to open main or login. They also check that it
 * reads the debug file pointing it at a server and downloads a newer APK while showing progress.
 * Tests that start a server keep it in server so that the After method stops it.
 */
package com.prirebex.auto

import android.app.AppOpsManager
import android.provider.Settings
import android.widget.TextView
import com.king.app.updater.service.DownloadService
import com.prirebex.auto.api.Api
import com.prirebex.auto.ui.LoginActivity
import com.prirebex.auto.ui.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /** Starts the splash with saved credentials and gives the screen that it opens next. */
    private fun openedAfterSplash(user: String, passwd: String): String? {
        // The server is reused across calls within one test, so all three logins below reach the
        // same one.
        server = server ?: startServer()
        Pref.setLoginUser(user)
        Pref.setLoginPasswd(passwd)
        val splash = startSplash()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent, so the next call waits for a new one rather than
        // seeing this one.
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test
    fun startShowsVersionAndAsksForAllFilesAccess() {
        val app = RuntimeEnvironment.getApplication()
        // MODE_DEFAULT leaves all-files access ungranted, so the splash must ask for it with a
        // dialog.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT)
        val splash = startSplash()
        assertEquals(BuildConfig.VERSION_NAME, splash.findViewById<TextView>(R.id.app_version).text.toString())
        clickLatestDialogsPositiveButton()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, intent.action)
        // The settings screen must open for this package.
        assertEquals("package:com.prirebex.auto", intent.dataString)
    }

    @Test
    fun autoLoginOpensMainOnlyWithAcceptedCredentials() {
        assertEquals(MainActivity::class.java.name, openedAfterSplash("user", "pass"))
        // Clearing the token shows that a rejected login leaves it null, rather than left over
        // from the first login.
        Api.token = null
        assertEquals(LoginActivity::class.java.name, openedAfterSplash("user", "wrong"))
        assertEquals(null, Api.token)
        // Empty saved credentials must lead to login as well.
        assertEquals(LoginActivity::class.java.name, openedAfterSplash("", ""))
    }

    @Test
    fun debugConfPointsTheAppAtTheServer() {
        server = startServer()
        // Keeps the server's URL, then resets conf to the build values, so only the debug file can
        // set it back.
        val url = conf.baseUrl
        conf.baseUrl = BuildConfig.BASE_URL
        conf.uiBaseUrl = BuildConfig.UI_BASE_URL
        writeDebugConf(url)
        startSplash()
        assertEquals(url, conf.baseUrl)
        assertEquals("$url/ui", conf.uiBaseUrl)
    }

    @Test
    fun newerVersionDownloadsTheUpdateWithProgress() {
        // A 200,000-byte file served as the APK of version 9.9.9, which the test expects to be
        // newer than this build.
        val apk = File.createTempFile("app", ".apk").apply { writeBytes(ByteArray(200_000)) }
        server = startServer("9.9.9", apk)
        val app = RuntimeEnvironment.getApplication()
        val binder = Robolectric.setupService(DownloadService::class.java).onBind(null)
        // Binding the updater's DownloadService returns this binder, so the download runs inside
        // the test.
        shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, DownloadService::class.java), binder)
        startSplash()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.btnDialogConfirm) != null }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnDialogConfirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载完成" }
        // The dialog's progress must have reached 100% once the download-finished toast shows.
        assertEquals("100%", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvProgress).text.toString())
    }
}
