/*
 * User id, nickname and gender; the annotations fix the JSON keys, so renaming these fields leaves
 * the wire names unchanged.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class RandomChatUserInfo {

    @SerializedName("userid")
    public long userid;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("gender")
    public int gender;
}
