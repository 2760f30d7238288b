/*
 * Row type pairing a post id with a timestamp inherited from Timestamp.
 */
package com.sytavik.welretra.db;

public class PostReadEntity extends Timestamp {
    public long postid;
}
