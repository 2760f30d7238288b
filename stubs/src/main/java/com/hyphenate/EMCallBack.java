/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate;

/** The result of an operation that the client runs in the background. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
