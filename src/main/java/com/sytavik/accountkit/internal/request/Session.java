/*
 * Session state: id, token and cipher, with a 20-minute idle timeout measured on the monotonic
 * clock. touch() restarts the timeout, and the token starts out equal to the session id.
 */
package com.sytavik.accountkit.internal.request;

import android.os.SystemClock;

import com.sytavik.accountkit.internal.crypto.AesCipher;

import java.util.concurrent.TimeUnit;

public class Session {
    public String sessionId;
    public String token;
    public AesCipher cipher;
    private long lastRefreshMillis;
    /**
     * 1,200 seconds, which is 1,200,000 ms.
     */
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(1200L);

    public Session(AesCipher cipher, String sessionId) {
        lastRefreshMillis = SystemClock.elapsedRealtime();
        this.cipher = cipher;
        this.sessionId = sessionId;
        this.token = sessionId;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        // The comparison is strict, so a session exactly 20 minutes old still counts as live.
        return SystemClock.elapsedRealtime() - lastRefreshMillis > TIMEOUT_MS;
    }

    public void touch() {
        lastRefreshMillis = SystemClock.elapsedRealtime();
    }
}
