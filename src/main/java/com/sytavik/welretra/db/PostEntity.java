/*
 * Holds one post's fields, which are mapped one to one onto the PostEntity table columns. The
 * timestamp column comes from the Timestamp superclass.
 */
package com.sytavik.welretra.db;

public class PostEntity extends Timestamp {
    public long postid;
    public long posteruserid;
    public String posterheadicon;
    public String posternickname;
    public long createat;
    public String content;
    public long likecount;         // 点赞数量
    public long commentcount;      // 评论数量
    public String location;        // 地理位置
    public double latitude;        // 纬度
    public double longitude;       //经度
    public String sourceimgurllist;    // 原图路径
    public String thumbimgurllist;     // 缩略图路径
    public String quotedUsers;     // 引用用户列表
    public int type;
    /**
     * Stored in the table as 1 or 0.
     */
    public boolean ishidelocation; // 是否隐藏位置
    public long sharecount;        // 转发数量
    public String quotedTopics;    // 引用主题列表
    public long musicid;           // 音乐id
    public String musictitle;      // 音乐名称
    public long musicuserid;       // 该音乐上传者userid
    public String musicusername;   // 该音乐上传者的nickname
    public long rewardcoincount;   // 打赏币数量
}
