/*
 * Receives an operation's outcome as a code, a message and a typed result.
 */
package com.sytavik.accountkit.common;

public interface Callback<T> {

  int ERROR = Integer.MIN_VALUE;

  void onResult(int code, String message, T result);
}
