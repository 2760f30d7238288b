/*
 * Post request fields. Unlike PublishPostParam, categoryid, latitude and longitude are strings
 * here, and user and topic references travel as the id strings atuserids and topicids.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class PostParam {

    public int status;
    public int type;
    public String categoryid;
    public String content;
    public List<UrlImgInfo> sourceimgurllist;
    public List<UrlImgInfo> thumbimgurllist;
    public String atuserids;
    public String topicids;
    public String location;
    public String latitude;
    public String longitude;

    public PostParam() {
    }

}
