/*
 * Robolectric tests of MainActivity. Without a token it sends the user to login. With a token it
 * starts ForegroundService and hosts the web UI with the ddjs bridge, and it asks for the overlay
 * and then the accessibility permission before the floating menu appears. Api.token is set
 * directly, so these tests never log in.
 */
package com.prirebex.auto

import android.content.Intent
import android.provider.Settings
import android.webkit.WebView
import com.prirebex.auto.api.Api
import com.prirebex.auto.floating.FloatyWindowManger
import com.prirebex.auto.service.ForegroundService
import com.prirebex.auto.ui.LoginActivity
import com.prirebex.auto.ui.MainActivity
import com.prirebex.auto.webview.JSInterface
import com.stardust.enhancedfloaty.FloatyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MainTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Takes the next started intent off the queue, so each call sees a later one.
     */
    private fun nextScreen(main: MainActivity) = shadowOf(main).nextStartedActivity

    @Test
    fun withoutTokenOpensLogin() {
        Api.token = null
        val main = Robolectric.setupActivity(MainActivity::class.java)
        assertEquals(LoginActivity::class.java.name, nextScreen(main).component!!.className)
    }

    @Test
    fun homeLoadsTheUiKeepsItsLinksAndSendsToLoginOnceLoggedOut() {
        Api.token = "token"
        Pref.setLoginUser("user")
        conf.uiBaseUrl = "http://127.0.0.1:1/ui"
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val webView = main.findViewById<WebView>(R.id.webView)
        val web = shadowOf(webView)
        // Setting up MainActivity must start ForegroundService; setupService then checks that the
        // service posts its foreground notification itself.
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertNotNull(shadowOf(Robolectric.setupService(ForegroundService::class.java)).lastForegroundNotification)
        assertEquals(conf.uiBaseUrl, web.lastLoadedUrl)
        // A link outside uiBaseUrl is reported as handled and opened with an ACTION_VIEW intent
        // instead of in the WebView.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView, "https://example.org/"))
        assertEquals(Intent.ACTION_VIEW, nextScreen(main).action)
        // With checkActivities(true), starting an intent that no activity resolves throws, as the
        // foo scheme does; the client must still return true.
        shadowOf(app).checkActivities(true)
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView, "foo://bar"))
        // A URL under uiBaseUrl returns false, yet the client loads it itself, as lastLoadedUrl
        // shows.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/ui/more"))
        assertEquals("http://127.0.0.1:1/ui/more", web.lastLoadedUrl)
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; this load error must swap in the bundled error
        // page, which must exist among the assets.
        web.webViewClient.onReceivedError(webView, -2, "", "")
        assertEquals("file:///android_asset/error.html", web.lastLoadedUrl)
        assertTrue(main.assets.list("")!!.contains("error.html"))
        Api.token = null
        // Dropping the token and then resuming shows that the login check runs on resume and that
        // logging out clears the saved user.
        controller.pause().resume()
        assertEquals(LoginActivity::class.java.name, nextScreen(main).component!!.className)
        assertEquals("", Pref.loginUser)
    }

    @Test
    fun bridgeSetsHomeAndAsksForPermissionsBeforeShowingTheMenu() {
        Api.token = "token"
        val main = Robolectric.setupActivity(MainActivity::class.java)
        val webView = main.findViewById<WebView>(R.id.webView)
        // The activity registers the bridge under the name ddjs.
        val bridge = shadowOf(webView).getJavascriptInterface("ddjs") as JSInterface
        // While the page is not home, back calls goBack on the WebView; on home it does not, so
        // two presses give one goBack.
        shadowOf(webView).setCanGoBack(true)
        bridge.setHome(false)
        main.onBackPressed()
        bridge.setHome(true)
        main.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)

        // The overlay permission is checked first: without it, runScript shows a dialog whose
        // positive button opens the overlay settings.
        ShadowSettings.setCanDrawOverlays(false)
        bridge.runScript("1")
        // runScript posts to the main handler, so the looper must run before the dialog exists.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        clickLatestDialogsPositiveButton()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextScreen(main).action)
        ShadowSettings.setCanDrawOverlays(true)
        bridge.runScript("2")
        // Waits for isShowing, because the dismissed first dialog stays the latest until the new
        // one appears.
        waitUntil { ShadowDialog.getLatestDialog().isShowing }
        clickLatestDialogsPositiveButton()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextScreen(main).action)
        // Enabling an accessibility service from this package makes checkAccessibility true, and
        // openDialogAccessibility then shows no dialog.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "com.prirebex.auto/com.google.android.accessibility.selecttospeak.SelectToSpeakService")
        assertTrue(bridge.checkAccessibility())
        main.openDialogAccessibility()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        bridge.runScript("3")
        // With both permissions granted, runScript stores the script as current and creates the
        // menu.
        waitUntil { FloatyWindowManger.sCircularMenu != null }
        assertEquals("3", conf.currentScript)
        // Creating FloatyService creates the menu's windows, so hideCircularMenu has windows to
        // remove.
        val service = Robolectric.buildService(FloatyService::class.java).create()
        FloatyWindowManger.hideCircularMenu()
        service.destroy()
    }
}
