/*
 * Callbacks a CircularMenuWindow uses to inflate its action view and its menu items.
 */
package com.prirebex.auto.floating;

import android.view.View;

import com.stardust.enhancedfloaty.FloatyService;

public interface CircularMenuFloaty {

    View inflateActionView(FloatyService service, CircularMenuWindow window);

    CircularActionMenu inflateMenuItems(FloatyService service, CircularMenuWindow window);
}
