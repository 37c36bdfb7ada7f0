/*
 * Creates the single CircularMenu on the first show and keeps it in a static field. Any later show
 * does nothing while that field is set.
 */
package com.prirebex.auto.floating;

import com.stardust.app.GlobalAppContext;

/**
 * Holds the one floating circular menu.
 */
public class FloatyWindowManger {

    public static CircularMenu sCircularMenu;

    public static void showCircularMenu() {
        if (sCircularMenu == null) {
            sCircularMenu = new CircularMenu(GlobalAppContext.get());
        }
    }

    public static void hideCircularMenu() {
        if (sCircularMenu != null) {
            sCircularMenu.close();
        }
    }
}
