/*
 * Adds an action type, DO (1) or UNDO (-1), to the topic detail parameters.
 */
package com.sytavik.welretra.protocol.model;

public class FavoritesTopicParam extends TopicDetailParam {

    public static final int DO = 1;   //收藏
    public static final int UNDO = -1;  //取消收藏
    public int type;
}
