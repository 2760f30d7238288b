/*
 * Holds base URLs for the tracking, API, upload and file servers. Each is resolved once, when the
 * class loads, by passing the release URL through ServerSetting.url.
 */
package com.sytavik.welretra.protocol;

import com.sytavik.accountkit.internal.util.ServerSetting;

public class ServerUrls {

    public static final String TRACK_SERVER =
            pickUrl("https://analytics.example:8080/", "http://203.0.113.1:8083/");
    public static final String API_SERVER =
            pickUrl("https://api.example:8080/app/", "http://203.0.113.2:8086/");
    public static final String UPLOAD_SERVER =
            pickUrl("https://upload.example/", "http://203.0.113.3:8001/");
    public static final String FILE_SERVER =
            pickUrl("http://files.example", "http://files-test.example");

    // The release URL is always used; the debug URL is ignored.
    private static String pickUrl(String releaseUrl, String debugUrl) {
        // The constants hold whatever ServerSetting.url returns, fixed at class initialization.
        return ServerSetting.url(releaseUrl);
    }
}
