/*
 * Nearby user entry: the JSON key createtime fills pasttime, and distance is a double.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class NearbyUser extends UserWithQuickView {
    @SerializedName("createtime")
    public long pasttime;
    public double distance;
}
