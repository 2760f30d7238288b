/*
 * Row type holding a URL key and integer flags beside an inherited timestamp.
 */
package com.sytavik.welretra.db;

public class VideoPlayEntity extends Timestamp {

    public String stringurl;
    public int flags;

}
