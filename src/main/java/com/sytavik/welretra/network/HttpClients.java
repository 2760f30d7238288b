/*
 * Lazily creates and caches two shared OkHttp clients, each with response caching turned off. The
 * default client uses 15-second timeouts and the short one scales them by 0.8. The synchronized
 * getters ensure each client is built at most once.
 */
package com.sytavik.welretra.network;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class HttpClients {
    private static OkHttpClient defaultClient;

    /**
     * Synchronized so that concurrent first callers share one instance instead of each building
     * their own.
     */
    public synchronized static OkHttpClient getDefaultClient() {
        if (defaultClient != null) {
            return defaultClient;
        }
        defaultClient = buildClient(1f);

        return defaultClient;
    }

    private static OkHttpClient buildClient(float speedScale) {
        // Timeout in seconds is 15 × scale, truncated: 1f gives 15 and 0.8f gives 12. The same
        // value is used for connect, write and read.
        final long readWriteTimeout = (long) (15 * speedScale);
        // Passing a null Cache means responses are never cached on disk.
        return new OkHttpClient()
                .newBuilder()
                .connectTimeout(readWriteTimeout, TimeUnit.SECONDS)
                .writeTimeout(readWriteTimeout, TimeUnit.SECONDS)
                .readTimeout(readWriteTimeout, TimeUnit.SECONDS).cache((Cache) null)
                .build();
    }

    private static OkHttpClient shortTimeoutClient;

    public synchronized static OkHttpClient getShortTimeoutClient() {
        if (shortTimeoutClient != null) {
            return shortTimeoutClient;
        }
        shortTimeoutClient = buildClient(0.8f);

        return shortTimeoutClient;
    }
}
