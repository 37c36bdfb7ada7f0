/*
 * Robolectric tests of the floating circular menu. Before each test, the menu is shown the way the
 * web bridge shows it and FloatyService is created so that both windows exist; they are then found
 * among the window manager's views. After each test, the menu is closed and the service destroyed.
 * The tests cover the toggle and the menu items running a script that counts into a system
 * property, the login check that closes the menu, placement across rotation, and the view binding.
 */
package com.prirebex.auto.floating

import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.WindowManager
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import com.makeramen.roundedimageview.RoundedImageView
import com.prirebex.auto.R
import com.prirebex.auto.api.Api
import com.prirebex.auto.conf
import com.prirebex.auto.startServer
import com.prirebex.auto.ui.MainActivity
import com.prirebex.auto.waitUntil
import com.stardust.enhancedfloaty.FloatyService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CircularMenuTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read lists the views added to the window manager at that moment.
     */
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
    private val service = Robolectric.buildService(FloatyService::class.java)
    private lateinit var menu: View
    private lateinit var action: View

    /** Shows the menu as the web bridge does; Android then starts FloatyService, which creates the windows. */
    @Before
    fun show() {
        FloatyWindowManger.showCircularMenu()
        service.create()
        // single() fails unless exactly one menu window and one button window were added.
        menu = windows.filterIsInstance<CircularActionMenu>().single()
        action = windows.filterIsInstance<RoundedImageView>().single()
    }

    @After
    fun destroy() {
        FloatyWindowManger.hideCircularMenu()
        service.destroy()
    }

    private fun click(id: Int) {
        // Runs any pending main-thread work before the click.
        shadowOf(Looper.getMainLooper()).idle()
        menu.findViewById<View>(id).performClick()
    }

    /** Waits until the counting script has stopped counting. */
    private fun waitUntilStopped() = waitUntil {
        // The counter is read, then read again 100 ms later; equal readings mean the loop is no
        // longer running.
        val count = System.getProperty("count")
        Thread.sleep(100)
        count == System.getProperty("count")
    }

    @Test
    fun menuStartsStopsAndExitsTheCurrentScript() {
        // Each click on the button toggles the menu between visible and gone.
        action.performClick()
        assertEquals(View.VISIBLE, menu.visibility)
        action.performClick()
        assertEquals(View.GONE, menu.visibility)
        // This script never ends by itself, so only Stop or Exit ends it; it publishes its counter
        // as the count property.
        conf.currentScript = "var n = 0; while (true) java.lang.System.setProperty('count', '' + n++)"
        click(R.id.btnMenuStart)
        waitUntil { System.getProperty("count") != null }
        click(R.id.btnMenuStop)
        waitUntilStopped()
        click(R.id.btnMenuBack)
        // Back must start MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Clearing the count makes the next wait see only the second run.
        System.clearProperty("count")
        click(R.id.btnMenuStart)
        waitUntil { System.getProperty("count") != null }
        click(R.id.btnMenuExit)
        waitUntilStopped()
        // Exit must also clear the current script, remove both windows and drop the menu.
        assertNull(conf.currentScript)
        assertTrue(windows.isEmpty())
        assertNull(FloatyWindowManger.sCircularMenu)
    }

    @Test
    fun loggedOutLoginCheckClosesTheMenu() {
        val server = startServer()
        // The server never issued this token, so the login check fails and must close the menu.
        Api.token = "not issued"
        // The timeout task is run directly instead of waiting for its timer.
        CircularMenu.timeoutTask.run()
        waitUntil { windows.isEmpty() }
        assertNull(FloatyWindowManger.sCircularMenu)
        server.stop(0)
    }

    @Test
    fun buttonKeepsToTheSideAcrossRotation() {
        val params = action.layoutParams as WindowManager.LayoutParams
        // The test expects three quarters of the button to show: a 100-pixel button gives x =
        // screen width - 75.
        val shown = action.measuredWidth * 3 / 4
        assertEquals(app.resources.displayMetrics.widthPixels - shown, params.x)
        RuntimeEnvironment.setQualifiers("+land")
        app.onConfigurationChanged(app.resources.configuration)
        // After switching to landscape and dispatching the change, the callback must dock the
        // button against the new, wider screen.
        assertEquals(app.resources.displayMetrics.widthPixels - shown, params.x)
        // A new bridge records the current landscape orientation, so portrait counts as a change
        // once and then, being remembered, no longer does.
        val bridge = OrientationAwareWindowBridge(params, app.getSystemService(WindowManager::class.java), action, app)
        assertTrue(bridge.screenWidth > bridge.screenHeight)
        assertTrue(bridge.isOrientationChanged(Configuration.ORIENTATION_PORTRAIT))
        assertFalse(bridge.isOrientationChanged(Configuration.ORIENTATION_PORTRAIT))
    }

    @Test
    fun viewBindingUnbindsOnce() {
        // Binds the menu's views by hand; unbinding twice must throw IllegalStateException.
        val binding = CircularMenu_ViewBinding(FloatyWindowManger.sCircularMenu, menu)
        binding.unbind()
        assertThrows(IllegalStateException::class.java, binding::unbind)
    }
}
