/*
 * Flags and counters received together; each explicitly defaults to false or 0 when the JSON omits
 * it.
 */
package com.sytavik.welretra.protocol.model;

public class RTMsg {
    public boolean hasnewfriend = false;
    public boolean hasnotice = false;
    public int likecount = 0;
    public int commentcount = 0;
    public int atcount = 0;
    public boolean hasfollowpost = false;
    public int followercount = 0;
    public int friendrequestcount = 0;
    public long rewardcoincount = 0;
}
