/*
 * Response listing prop configurations together with a version code string.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class PropListResult {
    public List<PropInfo> config;
    public String versioncode;
}
