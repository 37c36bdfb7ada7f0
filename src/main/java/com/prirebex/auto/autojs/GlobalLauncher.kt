package com.prirebex.auto.autojs

import com.prirebex.auto.conf

object GlobalLauncher {
    /** Runs the script, or conf's current script where it is null. */
    fun Run(script: String?) {
        AutoJs.instance.scriptEngineService.execute(script ?: conf.currentScript ?: return)
    }

    fun Stop() {
        AutoJs.instance.scriptEngineService.stopAll()
    }
}
