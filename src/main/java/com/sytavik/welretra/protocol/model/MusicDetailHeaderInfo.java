/*
 * Music detail header data: image, title, description, partake count, favorite and status flags,
 * and the music URL.
 */
package com.sytavik.welretra.protocol.model;

public class MusicDetailHeaderInfo {

    public String imageurl;
    public String title;
    public String description;
    public int partakecount;
    public boolean isfavorite;
    public String musicurl;
    public boolean status;
}
