/*
 * Holds one record as public mutable fields with no logic; createtime is a long, while duration is
 * kept as a String.
 */
package com.sytavik.welretra.db;

public class MusicInfoEntity {

    public long musicid;

    public long musicuserid;

    public String musicurl;

    public String musicnickname;

    public long createtime;

    public String imageurl;

    public String duration;

    public boolean isfavorite;

    public String description;

    public String title;

    public boolean status;

}
