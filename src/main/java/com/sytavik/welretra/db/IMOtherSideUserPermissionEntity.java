/*
 * A permission row for one user, with an integer code and text info.
 */
package com.sytavik.welretra.db;

public class IMOtherSideUserPermissionEntity extends Timestamp{


    /**
     联系人 用户id
     */
    public long userid;

    public int permissioncode;
    public  String permissioninfo;

}
