/*
 * Group edit request. Each modify method sets a field and ORs its bit into modifiedFlag, which is
 * sent as modifymask, so the receiver knows which fields changed. The bits build up until
 * resetModifiedFlag sets the mask back to zero.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

public class QunModifiedInfo extends QunItemInfo {

    /**
     * Each flag is a separate bit so they can be combined, e.g. name plus authority gives 0x81.
     */
    public static final int ModifyFlagName = 0x01;
    public static final int ModifyFlagHeadUrl = 0x02;
    public static final int ModifyFlagThumbHeadUrl = 0x04;
    public static final int ModifyFlagLatitude = 0x08;
    public static final int ModifyFlagLocation = 0x10;
    public static final int ModifyFlagLongitude = 0x20;
    public static final int ModifyFlagAnnouce = 0x40;
    public static final int ModifyFlagAuthority = 0x80;
    public static final int ModifyFlagNotDisturb = 0x100;

    @SerializedName("modifymask")
    public int modifiedFlag;

    public QunModifiedInfo resetModifiedFlag() {
        modifiedFlag = 0x00;
        return this;
    }

    public boolean containsModifiedFlag(int flag) {
        // True if any bit of flag is set, so a combined mask asks whether at least one of those
        // fields changed.
        return (flag & modifiedFlag) != 0x00;
    }

    /**
     * Returns this so that the one-field setters can assign their field in the same statement.
     */
    private QunModifiedInfo addModifyFlag(int flag) {
        modifiedFlag |= flag;
        return this;
    }

    /**
     * Sets both urls and both bits together, even when one argument is null.
     */
    public void modifyPortrait(String orgH, String thumbH) {
        groupheadurl = orgH;
        groupthumbheadurl = thumbH;
        addModifyFlag(ModifyFlagHeadUrl | ModifyFlagThumbHeadUrl);
    }

    public void modifyLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        addModifyFlag(ModifyFlagLatitude | ModifyFlagLongitude);
    }

    public void modifyLocation(String location) {
        addModifyFlag(ModifyFlagLocation).location = location;
    }

    public void modifyName(String name) {
        addModifyFlag(ModifyFlagName).groupname = name;
    }

    public void moidifyAnnounce(String announce) {
        addModifyFlag(ModifyFlagAnnouce).announce = announce;
    }

    public void modifyAuthority(int auhority) {
        addModifyFlag(ModifyFlagAuthority).authority = auhority;
    }

    public void moidfyNotDisturb(boolean notDisturb) {
        addModifyFlag(ModifyFlagNotDisturb).notDisturb = notDisturb;
    }
}
