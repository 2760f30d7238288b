/*
 * Makes relative file paths absolute with the file server prefix. Values starting with http pass
 * through unchanged, and null or empty input gives "".
 */
package com.sytavik.welretra.util;

import android.text.TextUtils;

import com.sytavik.welretra.protocol.ServerUrls;

public class UrlUtils {

    public static String resolveUrl(String url) {
        if (url != null && url.startsWith("http")) {
            return url;
        }
        url = TextUtils.isEmpty(url) ? "" : ServerUrls.FILE_SERVER + url;
        return url;
    }

}
