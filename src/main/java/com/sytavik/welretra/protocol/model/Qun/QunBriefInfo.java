package com.sytavik.welretra.protocol.model.Qun;

//群的简单信息 为展示服务
public class QunBriefInfo extends QunID {

    public String groupheadurl;
    public String groupthumbheadurl;//群头像
    public String groupname;
    public int membercount;  //群成员
    public int authority; //授权方式
    /**
     * Depends on the requesting user, so the same group can differ per viewer.
     */
    public boolean isjoin; //本人是否已经加入
}
