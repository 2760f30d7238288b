/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.exceptions;

/** A failed client call; the message names the error (the SDK's code is in it). */
public class HyphenateException extends Exception {
    public HyphenateException(int errorCode, String description) {
        super(errorCode + ": " + description);
    }
}
