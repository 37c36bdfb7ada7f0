// Stand-in for Auto.js's com.stardust.app.GlobalAppContext (no registry serves Auto.js):
// the application context, and toasts shown on the main thread from any thread.
package com.stardust.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class GlobalAppContext {
    private static Context sContext;

    public static void set(Context context) {
        sContext = context;
    }

    public static Context get() {
        return sContext;
    }

    public static void toast(String message) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show());
    }

    public static void toast(int resId) {
        toast(sContext.getString(resId));
    }
}
