/*
 * Request parameter carrying the caller's prop version code.
 */
package com.sytavik.welretra.protocol.model;

public class PropParam {

    public String versioncode;
    public PropParam() {
    }
}
