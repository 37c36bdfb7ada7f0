package com.prirebex.auto.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of circular_action_menu, holding the menu's buttons.
 */
public class CircularActionMenu extends LinearLayout {

    public CircularActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
