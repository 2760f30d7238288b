/*
 * Plain public-field user profile; age is held as a String and the fan count as a long.
 */
package com.sytavik.welretra.protocol.model;

public class BaseUser {

    public long userid;

    public String nickname;

    public String headicon;

    public String synopsis;

    public String age;

    public  int gender;

    public long fanscount;

    public String country;

    public int relationtype;
}
