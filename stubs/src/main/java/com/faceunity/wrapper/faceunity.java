/*
 * Stand-in for the FaceUnity Nama SDK (com.faceunity.wrapper.faceunity), which is not served and
 * needs a native engine and a licence. This plain stand-in holds no effect engine. Effects need a
 * licence (the authpack given to fuSetup); the stand-in has no way to check one, so it accepts
 * none: no item is ever created (handle 0) and frames pass through unchanged, which is what the
 * SDK does without a valid licence.
 */
package com.faceunity.wrapper;

public class faceunity {
    public static final int FU_ADM_FLAG_EXTERNAL_OES_TEXTURE = 1;
    public static final int FU_ADM_FLAG_FLIP_X = 32;

    private static int maxFaces = 1;

    /** Returns 0: set up without a licence. */
    public static int fuSetup(byte[] v3data, byte[] ardata, byte[] authdata) {
        return 0;
    }

    public static int fuLoadAnimModel(byte[] data) {
        return 0;
    }

    public static int fuLoadExtendedARData(byte[] data) {
        return 0;
    }

    /** Without a licence no item is created: handle 0. */
    public static int fuCreateItemFromPackage(byte[] data) {
        return 0;
    }

    public static int fuItemSetParam(int item, String name, double value) {
        return item == 0 ? 0 : 1;
    }

    public static int fuItemSetParam(int item, String name, String value) {
        return item == 0 ? 0 : 1;
    }

    public static int fuSetMaxFaces(int faces) {
        int old = maxFaces;
        maxFaces = faces;
        return old;
    }

    /** Renders the items over the frame; with no items the input texture is the output. */
    public static int fuDualInputToTexture(byte[] img, int texIn, int flags, int w, int h, int frameId, int[] items) {
        return texIn;
    }

    /** No engine tracks faces here. */
    public static int fuIsTracking() {
        return 0;
    }

    public static void fuDestroyItem(int item) {
    }

    public static void fuDestroyAllItems() {
    }

    public static void fuOnDeviceLost() {
    }
}
