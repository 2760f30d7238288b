/*
 * Holds one int code, fixed at construction and read through getCode.
 */
package com.welretra.radella.im.notify;

public class NotifyCode {

    private int code;

    public NotifyCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
