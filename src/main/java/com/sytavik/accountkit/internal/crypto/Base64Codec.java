package com.sytavik.accountkit.internal.crypto;

import android.util.Base64;

public class Base64Codec {

    /** One line, no padding breaks: the results travel in HTTP headers. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
