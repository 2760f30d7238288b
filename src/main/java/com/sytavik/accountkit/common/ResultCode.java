/*
 * Result codes reported to callbacks; UNKNOWN_ERROR equals Callback.ERROR, both Integer.MIN_VALUE.
 */
package com.sytavik.accountkit.common;

public interface ResultCode {

    int SUCCESS = 0;
    int NET_ERROR = -1;
    int CANCEL = -2000;
    int LOGOUT = -1000;

    int PASSIVE_LOGOUT = -1001;
    int UNKNOWN_ERROR = Integer.MIN_VALUE;
}
