/*
 * Login screen that tears down the running session on entry: it hides the floating menu, clears
 * the current script, stops the foreground service and wipes the stored credentials. The login
 * button validates the input and calls Api.Login asynchronously. On success it stores the
 * credentials and opens MainActivity; on failure it shows the error and lets the user retry.
 */
package com.prirebex.auto.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import com.prirebex.auto.Pref
import com.prirebex.auto.R
import com.prirebex.auto.api.Api
import com.prirebex.auto.conf
import com.prirebex.auto.floating.FloatyWindowManger
import com.prirebex.auto.service.ForegroundService
import com.stardust.app.GlobalAppContext
import java.util.Locale

open class BaseLoginActivity : BaseActivity() {
    private val LOG_TAG = "LoginActivity"
    /**
     * Bound to the main looper so Api.Login callbacks hand their UI work to the main thread,
     * whatever thread they arrive on.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        FloatyWindowManger.hideCircularMenu()
        conf.ClearCurrentScript()
        ForegroundService.stop(GlobalAppContext.get())
        Pref.setLoginUser("")
        Pref.setLoginPasswd("")

        findViewById<TextView>(R.id.app_version).text = getVersionName()

        var drawable = resources.getDrawable(R.drawable.ic_username, null)
        // setCompoundDrawables draws with the drawable's own bounds, so a 70x70 pixel box is set
        // first; left at empty bounds, the icon would not show.
        drawable.setBounds(0, 0, 70, 70)
        findViewById<EditText>(R.id.login_user).setCompoundDrawables(drawable, null, null, null)
        drawable = resources.getDrawable(R.drawable.ic_password, null)
        drawable.setBounds(0, 0, 70, 70)
        findViewById<EditText>(R.id.login_passwd).setCompoundDrawables(drawable, null, null, null)
        findViewById<EditText>(R.id.login_user).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Keeps clearUser checked exactly while the username has text.
                findViewById<ToggleButton>(R.id.clearUser).isChecked = !TextUtils.isEmpty(s)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<ToggleButton>(R.id.clearUser).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                // Unchecking clears both fields; the now-empty username makes the watcher set the
                // toggle false, which is already its state, so the listener does not fire again.
                findViewById<EditText>(R.id.login_user).setText(null)
                findViewById<EditText>(R.id.login_passwd).setText(null)
            }
        }
        findViewById<ToggleButton>(R.id.togglePwd).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Checked shows the password as plain text; unchecked masks it.
                findViewById<EditText>(R.id.login_passwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.login_passwd).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }

        findViewById<Button>(R.id.Login_btn_Login).setOnClickListener(::onLogin)
    }

    protected open fun onLogin(v: View) {
        // Disabled until the request finishes, so repeated taps cannot start concurrent logins;
        // every path below re-enables it.
        findViewById<Button>(R.id.Login_btn_Login).isEnabled = false
        // Username is trimmed and lowercased with the default locale, so " Admin " becomes
        // "admin"; the password is only trimmed, keeping its case.
        val user = findViewById<EditText>(R.id.login_user).text.toString().trim().lowercase(Locale.getDefault())
        val passwd = findViewById<EditText>(R.id.login_passwd).text.toString().trim()
        if (user.isNotEmpty() && passwd.isNotEmpty()) {
            //make request
            Api.Login(user, passwd) { _, err ->
                if (err != null) {
                    handler.post {
                        GlobalAppContext.toast("$err")
                        findViewById<Button>(R.id.Login_btn_Login).isEnabled = true
                    }
                    // Returning here means a failed attempt never stores credentials.
                    return@Login
                }
                handler.post {
                    Pref.setLoginUser(user)
                    Pref.setLoginPasswd(passwd)
                    Log.d(LOG_TAG, "login succeeded")
                    findViewById<Button>(R.id.Login_btn_Login).isEnabled = true
                    // The login screen finishes after starting MainActivity, so it is not left on
                    // the back stack.
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
        } else {
            GlobalAppContext.toast("账号密码不能为空")
            findViewById<Button>(R.id.Login_btn_Login).isEnabled = true
        }
    }

    override fun onBackPressed() {
        // 点击返回键直接隐藏到后台，而不是杀死进程
        moveTaskToBack(true)
    }
}
