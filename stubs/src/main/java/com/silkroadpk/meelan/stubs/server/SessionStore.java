/*
 * Replacement server for tests and the start command (started through ReplacementServers.start()),
 * not the real service: the sessions and access tokens that the account server hands out and that
 * the app API server shares. A session is the AES key of one handshake (action 1), the device it
 * came from and the uid logged in on it; it lasts 20 minutes from its handshake or last logout,
 * as the kit's own Session does. An access token names a uid until it is revoked.
 */
package com.silkroadpk.meelan.stubs.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SessionStore {
    public static final long LIFETIME_MS = TimeUnit.MINUTES.toMillis(20);

    public static final class Session {
        public final String id;
        public final byte[] key;
        public final String deviceId;
        private volatile String uid;
        private volatile long since = System.currentTimeMillis();

        Session(String id, byte[] key, String deviceId) {
            this.id = id;
            this.key = key;
            this.deviceId = deviceId;
        }

        /** The uid logged in on this session, or null. */
        public String uid() {
            return uid;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    public synchronized Session open(byte[] key, String deviceId) {
        Session s = new Session(randomId(), key, deviceId);
        sessions.put(s.id, s);
        return s;
    }

    /** The live session of that id; null when unknown or older than LIFETIME_MS (then it is dropped). */
    public synchronized Session get(String id) {
        Session s = id == null ? null : sessions.get(id);
        if (s != null && System.currentTimeMillis() - s.since > LIFETIME_MS) {
            sessions.remove(id);
            return null;
        }
        return s;
    }

    public synchronized void bind(Session s, String uid) {
        s.uid = uid;
    }

    public synchronized void touch(Session s) {
        s.since = System.currentTimeMillis();
    }

    /** Ends one session, or every session when id is null; their next request answers code 6. */
    public synchronized void expire(String id) {
        if (id == null) {
            sessions.clear();
        } else {
            sessions.remove(id);
        }
    }

    public synchronized String issueToken(String uid) {
        String token = randomId() + randomId();
        tokens.put(token, uid);
        return token;
    }

    /** The uid of a live token, or null. */
    public synchronized String uidForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Revokes one token, or every token when token is null; their next use answers code 7. */
    public synchronized void revokeToken(String token) {
        if (token == null) {
            tokens.clear();
        } else {
            tokens.remove(token);
        }
    }

    public synchronized void clear() {
        sessions.clear();
        tokens.clear();
    }

    synchronized String randomId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
