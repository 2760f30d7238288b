/*
 * Request body with an action type, a post id and the id of its poster.
 */
package com.sytavik.welretra.protocol.model;

public class FavoritesPostParam {

    public int type;
    public long postid;
    public long posteruserid;
}
