// Stand-in for Auto.js's com.stardust.enhancedfloaty.FloatyWindow (no registry serves Auto.js):
// a window that FloatyService creates.
package com.stardust.enhancedfloaty;

import android.view.WindowManager;

public abstract class FloatyWindow {
    public abstract void onCreate(FloatyService service, WindowManager manager);
}
