/*
 * Row for one shared post: id, int flag, inherited timestamp.
 */
package com.sytavik.welretra.db;

public class SharedPostEntity extends Timestamp {
    public long postId;
    public int sharedFlag;

}
