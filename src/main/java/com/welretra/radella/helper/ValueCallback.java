/*
 * Receives a single result value of type T through onResult.
 */
package com.welretra.radella.helper;

public interface ValueCallback<T> {
    void onResult(T value);
}
