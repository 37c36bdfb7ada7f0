package com.prirebex.auto.autojs

import com.stardust.autojs.ScriptEngineService

/** Created once by the Application; holds the engine that runs the scripts. */
class AutoJs {
    val scriptEngineService = ScriptEngineService()

    companion object {
        lateinit var instance: AutoJs
    }
}
