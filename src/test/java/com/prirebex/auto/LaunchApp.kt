package com.prirebex.auto

import android.app.Activity
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The app's start on the Robolectric host, left out of the plain test run (its name ends in no "Test"):
 * points the app at -Dserver through phgodebug.conf, starts it as Android does (App, then
 * SplashActivity), runs the main looper for -Dseconds and prints each screen and toast.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        writeDebugConf(System.getProperty("server", "http://127.0.0.1:8080"))
        var screen: Activity = startSplash()
        println("screen: ${screen.javaClass.simpleName}")
        var toasts = 0
        repeat(System.getProperty("seconds", "10").toInt() * 10) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next?.component?.packageName == screen.packageName) {
                @Suppress("UNCHECKED_CAST")
                screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                println("screen: ${screen.javaClass.simpleName}")
            } else if (next != null) println("intent: $next")
            if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
            toasts = ShadowToast.shownToastCount()
        }
    }
}
