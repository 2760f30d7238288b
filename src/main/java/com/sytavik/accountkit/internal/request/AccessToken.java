/*
 * Holds a server token together with its creation time, and copies it into validToken only if the
 * given state had a session when the object was built.
 */
package com.sytavik.accountkit.internal.request;

public class AccessToken {
    private String token;
    private long timestamp;
    private String validToken;

    public AccessToken(AccountState state, String token) {
        // Uses ServerClock, so the time follows the server once a base time has been set.
        this.timestamp = ServerClock.getCurrentTime();

        this.token = token;
        try {
            if (state.getSession() != null) {
                validToken = token;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getToken() {
        return token;
    }

    public String getValidToken() {
        return validToken;
    }
}
