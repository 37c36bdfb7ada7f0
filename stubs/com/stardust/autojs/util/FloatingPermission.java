// Stand-in for Auto.js's com.stardust.autojs.util.FloatingPermission (no registry serves Auto.js).
package com.stardust.autojs.util;

import android.content.Context;
import android.provider.Settings;

public class FloatingPermission {
    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
