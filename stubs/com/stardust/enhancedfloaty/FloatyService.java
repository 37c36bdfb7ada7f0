// Stand-in for Auto.js's com.stardust.enhancedfloaty.FloatyService (no registry serves Auto.js):
// the service in which the floating windows are created.
package com.stardust.enhancedfloaty;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import com.stardust.app.GlobalAppContext;

import java.util.ArrayList;
import java.util.List;

public class FloatyService extends Service {
    private static FloatyService sInstance;
    private static final List<FloatyWindow> sPending = new ArrayList<>();

    /** Creates the window in the running service, starting the service first where it isn't running. */
    public static void addWindow(FloatyWindow window) {
        if (sInstance != null) {
            window.onCreate(sInstance, (WindowManager) sInstance.getSystemService(Context.WINDOW_SERVICE));
            return;
        }
        sPending.add(window);
        Context context = GlobalAppContext.get();
        context.startService(new Intent(context, FloatyService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        for (FloatyWindow window : sPending) addWindow(window);
        sPending.clear();
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
