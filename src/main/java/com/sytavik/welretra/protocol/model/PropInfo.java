/*
 * Describes one downloadable prop with its file, group and display data. Equality and hashing use
 * id only, so two entries with the same id but different files are treated as one.
 */
package com.sytavik.welretra.protocol.model;

import android.text.TextUtils;

public class PropInfo {
    public String filedownurl;
    public String filename;
    public long filesize;
    /**
     * Transient, so Gson neither reads nor writes this download flag.
     */
    public transient boolean isDownLoading;
    public int groupid;
    public String groupname;
    public int id;
    public String imgurl;
    public int maxface = 2;
    public String propact;
    public String propname;
    public boolean isLocal;
    public int proptype;

    public PropInfo() {

    }

    private int getImgUrlHash() {
        return TextUtils.isEmpty(imgurl) ? 1 : imgurl.hashCode();
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of id: for id 12, "12".hashCode() is 1569 and the result is
        // 26673.
        return 17 * String.valueOf(id).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof PropInfo)) {
            return false;
        }
        PropInfo obj = (PropInfo) o;
        return this.id == obj.id;
    }
}
