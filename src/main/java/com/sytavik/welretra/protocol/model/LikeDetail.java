/*
 * One like entry: user id, icon, nickname, creation time and vip level.
 */
package com.sytavik.welretra.protocol.model;

public class LikeDetail {
    public long userid;
    public String headicon;
    public String nickname;
    public long createtime;
    public int viplevel;
}
