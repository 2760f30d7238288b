/*
 * Group fields shared by QunCreation and QunItemInfo: type, scale, join authority, avatar urls,
 * name and location. The defaults are a normal group, a scale of 300 and open authority.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

//群的基础信息 
public class QunBaseInfo extends QunID {

    public static final int AuthAnybody = 0;//任何人可加入
    public static final int AuthSomebody = 1;//需要验证
    public static final int AuthNobody = 2;//不让任何人申请加入

    public static final int QunTypeNormalQun = 0;//普通
    public static final int QunTypeFansQun = 1;//粉丝群

    public static final int ScaleType300 = 300;//现在实现方案是300人
    public static final int ScaleType1000 = 1000;

    /**
     * Gson reads and writes this field under the key grouptype; isFansQun matches only
     * QunTypeFansQun.
     */
    @SerializedName("grouptype")
    public int qunType = QunTypeNormalQun;
    public int scale = ScaleType300;
    public int authority = AuthAnybody;
    public String groupheadurl;
    public String groupthumbheadurl;//群头像
    public String groupname;
    public double longitude;
    public double latitude;
    public String location;

    public boolean isFansQun()
    {
        return qunType == QunTypeFansQun;
    }
}
