/*
 * Request body carrying a target id and an integer version code.
 */
package com.sytavik.welretra.protocol.model;

public class CallControlParam {
    public long targetid;

    /**
     * 版本号
     */
    public int versioncode;
}
