/*
 * Estimates the current server time from a server timestamp and the monotonic clock. Before any
 * base is set, or after a base of 0, it falls back to the device clock.
 */
package com.sytavik.accountkit.internal.request;

import android.os.SystemClock;

public class ServerClock {
    private static long baseTime;
    private static long baseElapsed;

    public static synchronized void setBaseTime(long serverTime) {
        baseTime = serverTime;
        baseElapsed = SystemClock.elapsedRealtime();
    }

    public static synchronized long getCurrentTime() {
        if (baseTime == 0) {
            return System.currentTimeMillis();
        }
        // Example: with a base time of 1,000,000 recorded at elapsed 5,000, a call at elapsed
        // 8,000 returns 1,003,000. Changes to the device wall clock do not affect the result.
        return SystemClock.elapsedRealtime() - baseElapsed + baseTime;
    }
}
