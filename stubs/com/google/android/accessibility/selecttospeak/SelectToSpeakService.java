// Stand-in for the accessibility service that Auto.js ships under this name (no registry serves
// Auto.js): plain, the app only asks whether it is enabled.
package com.google.android.accessibility.selecttospeak;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class SelectToSpeakService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
