/*
 * Robolectric tests of the login screen against the local test server, which accepts user/pass.
 * One test walks through empty fields, then a rejected password, then an accepted one; the other
 * checks the password-visibility and clear toggles.
 */
package com.prirebex.auto

import android.text.method.HideReturnsTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ToggleButton
import com.prirebex.auto.ui.LoginActivity
import com.prirebex.auto.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh, fully created
     * LoginActivity.
     */
    private val login = Robolectric.setupActivity(LoginActivity::class.java)
    private val user = login.findViewById<EditText>(R.id.login_user)
    private val passwd = login.findViewById<EditText>(R.id.login_passwd)

    @Test
    fun loginChecksTheFieldsThenSavesTheCredentialsAndOpensMain() {
        // startServer points conf at the server, so the login request reaches it.
        val server = startServer()
        val button = login.findViewById<Button>(R.id.Login_btn_Login)
        button.performClick()
        // Clicking with both fields empty must show this toast; waitUntil runs the main looper so
        // that toasts posted from other threads are shown.
        waitUntil { ShadowToast.getTextOfLatestToast() == "账号密码不能为空" }
        user.setText("User")
        passwd.setText("wrong")
        button.performClick()
        // Also waiting for the button to be enabled makes sure the failed request is over before
        // the next click.
        waitUntil { ShadowToast.getTextOfLatestToast() == "账号或密码错误" && button.isEnabled }
        passwd.setText("pass")
        button.performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // "User" was typed but "user" is saved, so the screen is expected to lowercase the name.
        assertEquals("user", Pref.loginUser)
        assertEquals("pass", Pref.loginPasswd)
        server.stop(0)
    }

    @Test
    fun togglesShowThePasswordAndClearTheFields() {
        user.setText("user")
        passwd.setText("pass")
        login.findViewById<ToggleButton>(R.id.togglePwd).performClick()
        assertTrue(passwd.transformationMethod is HideReturnsTransformationMethod)
        val clear = login.findViewById<ToggleButton>(R.id.clearUser)
        // The clear toggle is expected to be checked once the fields hold text.
        assertTrue(clear.isChecked)
        clear.performClick()
        // Joining both texts checks in one assertion that both fields were emptied.
        assertEquals("", user.text.toString() + passwd.text)
    }
}
