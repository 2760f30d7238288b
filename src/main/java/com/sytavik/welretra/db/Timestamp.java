/*
 * Base type whose constructor sets timestamp to the current epoch milliseconds.
 */
package com.sytavik.welretra.db;

public class Timestamp {
    public long timestamp;

    protected Timestamp() {
        timestamp = System.currentTimeMillis();
    }
}
