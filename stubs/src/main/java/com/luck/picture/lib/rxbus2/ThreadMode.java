/*
 * Stand-in for PictureSelector 2.x's event bus (com.luck.picture.lib.rxbus2), not the real
 * library: where a subscriber method runs.
 */
package com.luck.picture.lib.rxbus2;

public enum ThreadMode {
    CURRENT_THREAD, MAIN
}
