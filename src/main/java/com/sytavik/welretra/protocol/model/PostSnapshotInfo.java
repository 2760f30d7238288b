/*
 * Compact post summary holding the id, thumbnail URL, type and contentnum.
 */
package com.sytavik.welretra.protocol.model;

public class PostSnapshotInfo {
    public long postid;
    public String thumbimageurl;
    public int type;
    public int contentnum;

    public PostSnapshotInfo() {
    }

}
