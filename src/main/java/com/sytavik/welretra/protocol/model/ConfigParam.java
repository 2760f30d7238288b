/*
 * Config request body; versioncode starts as an empty String and language starts at 1.
 */
package com.sytavik.welretra.protocol.model;

public class ConfigParam {
    public String versioncode = "";
    public int language = 1;
}
