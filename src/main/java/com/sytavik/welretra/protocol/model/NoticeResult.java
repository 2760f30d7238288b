/*
 * Response holding one page of notices, with the JSON "isend" flag read into noMorePage.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoticeResult {

    public List<NoticeItem> list;
    @SerializedName("isend")
    public boolean noMorePage;

    /**
     * A missing list counts as empty.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }
}
