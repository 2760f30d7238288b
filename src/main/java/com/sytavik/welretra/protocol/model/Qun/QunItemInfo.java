/*
 * Adds an announcement, a do-not-disturb flag sent as msgdisturb and the owner uid sent as
 * owneruid.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

public class QunItemInfo extends QunBaseInfo {
    public String announce;
    @SerializedName("msgdisturb")
    public boolean notDisturb = false;
    @SerializedName("owneruid")
    public long ownerUid;
}
