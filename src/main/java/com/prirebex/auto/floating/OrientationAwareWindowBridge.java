/*
 * A window bridge that swaps the reported screen width and height while the device is in
 * landscape. It also remembers the last orientation: isOrientationChanged stores a new value and
 * returns true only when that value differs from the stored one.
 */
package com.prirebex.auto.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.stardust.enhancedfloaty.WindowBridge;

public class OrientationAwareWindowBridge extends WindowBridge.DefaultImpl {

    private Context mContext;
    private int mOrientation;

    public OrientationAwareWindowBridge(WindowManager.LayoutParams windowParams, WindowManager windowManager, View windowView, Context context) {
        super(windowParams, windowManager, windowView);
        mContext = context;
        // Seeded with the orientation at creation, so the first call to isOrientationChanged
        // compares against it.
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    public boolean isOrientationChanged(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            return true;
        }
        return false;
    }

    @Override
    public int getScreenHeight() {
        // For example, if the superclass reports width 1080 and height 1920, landscape yields
        // height 1080 and portrait yields height 1920.
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? super.getScreenWidth() : super.getScreenHeight();
    }

    @Override
    public int getScreenWidth() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? super.getScreenHeight() : super.getScreenWidth();
    }
}
