/*
 * Paging request for posts tied to a music id, with an integer type.
 */
package com.sytavik.welretra.protocol.model;

public class MusicPostParam extends PageParam{

    public long musicid;
    public int type;
}
