/*
 * Manages two overlay windows inside FloatyService: a floating button and the menu it opens.
 * onCreate inflates both through the CircularMenuFloaty and adds them to the window manager with
 * top-left gravity. It then wraps the button in an OrientationAwareWindowBridge and docks it at
 * the right edge; later, each orientation change that the bridge reports docks it again. expand
 * places the menu directly left of the button, collapse only hides it, and close removes both
 * windows and stops listening for configuration changes. expand, collapse, isExpanded and close
 * all assume onCreate has run.
 */
package com.prirebex.auto.floating;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.stardust.enhancedfloaty.FloatyService;
import com.stardust.enhancedfloaty.FloatyWindow;

/**
 * Floating action button kept to the screen's right side, and the menu that it expands beside it.
 */
public class CircularMenuWindow extends FloatyWindow {

    private final Context mContext;
    private final CircularMenuFloaty mFloaty;
    private WindowManager mWindowManager;
    private View mActionView;
    private CircularActionMenu mMenu;
    private WindowManager.LayoutParams mActionParams;
    private WindowManager.LayoutParams mMenuParams;
    private OrientationAwareWindowBridge mActionBridge;
    /**
     * Share of the button's width pushed past the right edge; the default 0 leaves the whole
     * button on screen.
     */
    private float mKeepToSideHiddenWidthRadio;
    private View.OnClickListener mOnActionViewClickListener;

    /**
     * Registered in onCreate and unregistered in close; it docks the button again only when the
     * bridge reports a real orientation change, not on other configuration changes.
     */
    private final ComponentCallbacks mCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            if (mActionBridge.isOrientationChanged(newConfig.orientation)) {
                keepToSide();
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    public CircularMenuWindow(Context context, CircularMenuFloaty floaty) {
        mContext = context;
        mFloaty = floaty;
    }

    @Override
    public void onCreate(FloatyService service, WindowManager manager) {
        mWindowManager = manager;
        mActionView = mFloaty.inflateActionView(service, this);
        mMenu = mFloaty.inflateMenuItems(service, this);
        mActionParams = overlayParams();
        mMenuParams = overlayParams();
        // The menu starts hidden, so isExpanded is false until the first expand.
        mMenu.setVisibility(View.GONE);
        manager.addView(mMenu, mMenuParams);
        manager.addView(mActionView, mActionParams);
        mActionBridge = new OrientationAwareWindowBridge(mActionParams, manager, mActionView, mContext);
        // The listener field is read at click time, so a listener set after onCreate still takes
        // effect.
        mActionView.setOnClickListener(view -> {
            if (mOnActionViewClickListener != null) mOnActionViewClickListener.onClick(view);
        });
        mContext.registerComponentCallbacks(mCallbacks);
        // keepToSide uses mActionBridge, so it can only run after the bridge above exists.
        keepToSide();
    }

    private static WindowManager.LayoutParams overlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    /** Places the button at the right edge, a third down the screen, with its hidden share off screen. */
    private void keepToSide() {
        // measure(0, 0) passes UNSPECIFIED for both sides, which gives the button's natural size
        // even before it has been laid out.
        mActionView.measure(0, 0);
        int width = mActionView.getMeasuredWidth();
        // With a 1080-pixel screen, a 100-pixel button and a ratio of 0.25, x is 1080 - (int) 75 =
        // 1005, so 75 pixels show and 25 lie past the edge.
        mActionBridge.updatePosition(mActionBridge.getScreenWidth() - (int) (width * (1 - mKeepToSideHiddenWidthRadio)),
                mActionBridge.getScreenHeight() / 3);
    }

    /**
     * The ratio is only read in keepToSide, so set it before the window is created if the first
     * placement should use it.
     */
    public void setKeepToSideHiddenWidthRadio(float radio) {
        mKeepToSideHiddenWidthRadio = radio;
    }

    public void setOnActionViewClickListener(View.OnClickListener listener) {
        mOnActionViewClickListener = listener;
    }

    public boolean isExpanded() {
        return mMenu.getVisibility() == View.VISIBLE;
    }

    /** Shows the menu to the left of the button. */
    public void expand() {
        mMenu.measure(0, 0);
        // The menu's right edge meets the button's left edge: a button at x 1005 and a 300-pixel
        // menu give x 705.
        mMenuParams.x = mActionParams.x - mMenu.getMeasuredWidth();
        mMenuParams.y = mActionParams.y;
        mMenu.setVisibility(View.VISIBLE);
        mWindowManager.updateViewLayout(mMenu, mMenuParams);
    }

    public void collapse() {
        // Only hides the menu; its window stays added, and the next expand positions it again.
        mMenu.setVisibility(View.GONE);
    }

    public void close() {
        mContext.unregisterComponentCallbacks(mCallbacks);
        mWindowManager.removeView(mActionView);
        mWindowManager.removeView(mMenu);
    }
}
