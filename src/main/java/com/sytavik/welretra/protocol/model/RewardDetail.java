/*
 * Response entry for one reward, with a user's id, coins given, creation time, head icon, nickname
 * and VIP level.
 */
package com.sytavik.welretra.protocol.model;

public class RewardDetail {
    public long userid;
    public int rewardgivecoin;

    public long createtime;

    public String headicon;
    public String nickname;

    public int viplevel;
}
