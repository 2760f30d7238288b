package com.sytavik.accountkit.internal.util;

/**
 * The one setting that points the server addresses named in the code at another machine (the
 * replacement servers on this machine, for tests and the start command). Unset, every address and
 * key stays the code's own.
 * <ul>
 * <li>system property {@code meelan.server}, e.g. {@code http://127.0.0.1:8080}: replaces the scheme,
 * host and port of each address; the path stays;</li>
 * <li>system property {@code meelan.account.publickey}, {@code MODULUS:EXPONENT} in hex: the account
 * server's RSA public key, in place of the built-in one.</li>
 * </ul>
 */
public class ServerSetting {

    public static String url(String url) {
        String server = System.getProperty("meelan.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    /** Returns {modulus, exponent} in hex, or null when the setting is not given. */
    public static String[] accountPublicKey() {
        String key = System.getProperty("meelan.account.publickey");
        if (key == null || key.indexOf(':') < 0) {
            return null;
        }
        return key.split(":", 2);
    }
}
