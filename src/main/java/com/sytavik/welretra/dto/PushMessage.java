/*
 * Gson-mapped push payload whose fields take the same-named JSON keys: poster user id, post id,
 * title, image URL and message text.
 */
package com.sytavik.welretra.dto;

import com.google.gson.annotations.SerializedName;

public class PushMessage {

    @SerializedName("posterUserId")
    public long posterUserId;

    @SerializedName("postId")
    public long postId;

    @SerializedName("title")
    public String title;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("message")
    public String message;

}
