/*
 * User summary row whose fields the DAO writes and reads by column.
 */
package com.sytavik.welretra.db;

public class BriefUserInfoEntity extends Timestamp {

    public long userid;

    public int viplevel = 0;
    public String nickname;
    public String avatarurl;
    public String thumbavatarurl;
}
