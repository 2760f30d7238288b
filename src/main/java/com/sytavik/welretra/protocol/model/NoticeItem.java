/*
 * One notice entry as parsed by Gson, where three fields read JSON keys that differ from their
 * Java names: "id", "postuserid" and "recontent".
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class NoticeItem {

    @SerializedName("id")
    public long noticeID;
    public long userid;
    @SerializedName("postuserid")
    public long posteruserid;
    public long commentid;
    public long postid;
    public String nickname;
    public String headicon;
    public String thumbimageurl;
    public int viplevel;
    public long createtime;
    public String content;
    @SerializedName("recontent")
    public String subContent;
    /**
     * isFromPost and isFromComment test sourcetype against these two values; any other sourcetype
     * makes both return false.
     */
    public static final int SourceTypeFromPost = 0;
    public static final int SourceTypeFromComment = 1;
    public int sourcetype;

    public int rewardcoincount;


    public boolean isFromPost() {
        return NoticeItem.SourceTypeFromPost == sourcetype;
    }

    public boolean isFromComment() {
        return NoticeItem.SourceTypeFromComment == sourcetype;
    }
}
