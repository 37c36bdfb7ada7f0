/*
 * Reads and writes the saved login name and password in the private "pref" shared preferences
 * file. The file is reached through the global context, so App must have set that context first.
 */
package com.prirebex.auto

import com.stardust.app.GlobalAppContext

object Pref {
    private val prefs get() = GlobalAppContext.get().getSharedPreferences("pref", 0)

    val loginUser: String get() = prefs.getString("login_user", "")!!
    val loginPasswd: String get() = prefs.getString("login_passwd", "")!!

    fun setLoginUser(user: String) = prefs.edit().putString("login_user", user).apply()

    fun setLoginPasswd(passwd: String) = prefs.edit().putString("login_passwd", passwd).apply()
}
