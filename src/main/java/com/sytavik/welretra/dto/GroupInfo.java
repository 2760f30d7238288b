/*
 * Gson-mapped group record whose fields take the same-named JSON keys: chat type, group id, name,
 * image URL and number.
 */
package com.sytavik.welretra.dto;

import com.google.gson.annotations.SerializedName;

public class GroupInfo {

    @SerializedName("chatType")
    public int chatType;

    @SerializedName("groupId")
    public long groupId;

    @SerializedName("groupName")
    public String groupName;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("number")
    public int number;

}
