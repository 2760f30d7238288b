/*
 * Plain user profile fields that WelretraUserBlockEntity inherits as its columns.
 */
package com.sytavik.welretra.db;

public class WelretraUserBaseEntity {
    public long userid;
    public String nickname;
    public String headicon;
    public String synopsis;
    public int viplevel;
}
