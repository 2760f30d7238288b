/*
 * Wraps an arbitrary object, possibly null, so it can be emitted as an RxJava item, since RxJava
 * forbids null items.
 */
package com.sytavik.welretra.download;

public class ResultHolder {
    public Object data;

    public static ResultHolder wrap(Object data) {
        ResultHolder result = new ResultHolder();
        result.data = data;
        return result;
    }
}
