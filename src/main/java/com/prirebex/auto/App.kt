/*
 * Stores the application context globally before creating the single AutoJs, because later code
 * reaches the script engine through AutoJs.instance.
 */
package com.prirebex.auto

import android.app.Application
import com.prirebex.auto.autojs.AutoJs
import com.stardust.app.GlobalAppContext

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        GlobalAppContext.set(this)
        AutoJs.instance = AutoJs()
    }
}
