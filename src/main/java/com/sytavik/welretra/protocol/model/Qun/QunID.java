/*
 * Maps the JSON key groupid to qunid. equals matches any two QunIDs, including subclasses, that
 * have the same id.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

//群ID 群信息基础
public class QunID {

    @SerializedName("groupid")
    public long qunid;


    public static QunID with(long qunid) {
        QunID qun = new QunID();
        qun.qunid = qunid;
        return qun;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && o instanceof QunID && ((QunID) o).qunid == this.qunid);
    }
}
