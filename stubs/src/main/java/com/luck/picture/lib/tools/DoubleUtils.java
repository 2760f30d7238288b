/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls.
 */
package com.luck.picture.lib.tools;

public class DoubleUtils {
    private static final long TIME = 800;
    private static long lastClickTime;

    /** True when called again within 800 ms of the last call that returned false. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
