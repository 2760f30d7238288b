/*
 * Fields sent to publish a post. quotedUsers and quotedTopics use the same JSON keys as in Post,
 * so lists taken from a Post serialize under the same names. ishidelocation is an int here rather
 * than Post's boolean.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublishPostParam {
    public String content;
    public List<UrlImgInfo> sourceimgurllist;
    public List<UrlImgInfo> thumbimgurllist;
    @SerializedName("atnicknamelist")
    public List<QuoteInfo> quotedUsers;
    @SerializedName("topicnamelist")
    public List<QuoteInfo> quotedTopics;
    public String topicids;
    public int categoryid;
    public String location;
    public double latitude;
    public double longitude;
    public int type;
    public int status;
    public int ishidelocation;
    public long musicid;


    public PublishPostParam() {

    }

}
