/*
 * Permission result holding a numeric code, with constants PERMISSION_CODE_0 to PERMISSION_CODE_2
 * for 0 to 2, plus its text.
 */
package com.sytavik.welretra.protocol.model;

public class IMOtherSideUserPermissionResult {

    public static final int PERMISSION_CODE_0 = 0;
    public static final int PERMISSION_CODE_1 = 1;
    public static final int PERMISSION_CODE_2 = 2;

    public int permissioncode;
    public String permissioninfo;
}
