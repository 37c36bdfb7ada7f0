// Stand-in for Auto.js's script engine service (no registry serves Auto.js): runs each script
// with Rhino, interpreted as on Android, on a thread of its own.
package com.stardust.autojs;

import android.util.Log;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ScriptEngineService {
    private final Set<Thread> mRunning = ConcurrentHashMap.newKeySet();

    /** Stops a script whose thread was interrupted, between any two of its instructions. */
    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setOptimizationLevel(-1);
            cx.setInstructionObserverThreshold(1000);
            return cx;
        }

        @Override
        protected void observeInstructionCount(Context cx, int instructionCount) {
            if (Thread.currentThread().isInterrupted()) throw new Error("script stopped");
        }
    };

    public void execute(String script) {
        Thread thread = new Thread(() -> {
            Context cx = FACTORY.enterContext();
            try {
                cx.evaluateString(cx.initStandardObjects(), script, "script", 1, null);
            } catch (Throwable e) {
                Log.w("ScriptEngineService", "script ended: " + e);
            } finally {
                Context.exit();
                mRunning.remove(Thread.currentThread());
            }
        });
        mRunning.add(thread);
        thread.start();
    }

    public void stopAll() {
        for (Thread thread : mRunning) thread.interrupt();
    }
}
