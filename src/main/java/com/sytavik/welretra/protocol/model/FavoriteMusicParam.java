/*
 * Request body with a music id and an integer action type.
 */
package com.sytavik.welretra.protocol.model;

public class FavoriteMusicParam {
    public int type;
    public long musicid;

}
