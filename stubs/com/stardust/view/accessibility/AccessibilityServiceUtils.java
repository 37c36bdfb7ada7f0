// Stand-in for Auto.js's com.stardust.view.accessibility.AccessibilityServiceUtils
// (no registry serves Auto.js).
package com.stardust.view.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AccessibilityServiceUtils {
    /** Whether the service is among the enabled ones that Settings.Secure lists, colon-separated. */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> service) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName wanted = new ComponentName(context, service);
        if (enabled != null) {
            for (String name : enabled.split(":")) {
                if (wanted.equals(ComponentName.unflattenFromString(name))) return true;
            }
        }
        return false;
    }

    public static void goToAccessibilitySetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
