/*
 * Gson-mapped user record whose fields take the same-named JSON keys: chat type, user id, nickname
 * and image URL.
 */
package com.sytavik.welretra.dto;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("chatType")
    public int chatType;
    @SerializedName("userId")
    public long userId;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("imageUrl")
    public String imageUrl;
}
