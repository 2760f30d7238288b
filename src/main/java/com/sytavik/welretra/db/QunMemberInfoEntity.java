/*
 * Plain row holder for one member: id, avatar links, nickname.
 */
package com.sytavik.welretra.db;

public class QunMemberInfoEntity {
    public long userid;
    public String avatarurl;
    public String thumbavatarurl;
    public String nickname;
}
