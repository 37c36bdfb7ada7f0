// Stand-in for Auto.js's com.stardust.enhancedfloaty.WindowBridge (no registry serves Auto.js):
// the screen's size and a floating window's position.
package com.stardust.enhancedfloaty;

import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public interface WindowBridge {
    int getScreenWidth();

    int getScreenHeight();

    void updatePosition(int x, int y);

    class DefaultImpl implements WindowBridge {
        private final WindowManager.LayoutParams mWindowParams;
        private final WindowManager mWindowManager;
        private final View mWindowView;

        public DefaultImpl(WindowManager.LayoutParams windowParams, WindowManager windowManager, View windowView) {
            mWindowParams = windowParams;
            mWindowManager = windowManager;
            mWindowView = windowView;
        }

        private Point displaySize() {
            Point size = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(size);
            return size;
        }

        /** The width of the display in its natural portrait orientation. */
        @Override
        public int getScreenWidth() {
            Point size = displaySize();
            return Math.min(size.x, size.y);
        }

        @Override
        public int getScreenHeight() {
            Point size = displaySize();
            return Math.max(size.x, size.y);
        }

        @Override
        public void updatePosition(int x, int y) {
            mWindowParams.x = x;
            mWindowParams.y = y;
            mWindowManager.updateViewLayout(mWindowView, mWindowParams);
        }
    }
}
