/*
 * Request parameters for one page of notices of a single kind, chosen by TypePraise, TypeComment,
 * TypeQuote or TypeReward. Every setter returns this so calls can be chained, and reset returns to
 * the first page with lastNoticeID 0.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class NoticeParam {

    public static final int TypePraise = 0;
    public static final int TypeComment = 1;
    public static final int TypeQuote = 2;
    public static final int TypeReward = 3;

    @SerializedName("pagesize")
    public int pageSize = 10;
    @SerializedName("pageindex")
    public int pageNumber = 1;

    @SerializedName("maxid")
    public long lastNoticeID;

    public final int type;

    public NoticeParam(int type) {
        this.type = type;
    }

    /**
     * Takes a zero-based index and stores it one-based, so setPageIndex(0) sends pageindex 1.
     */
    public NoticeParam setPageIndex(int i) {
        pageNumber = i + 1;
        return this;
    }

    public NoticeParam offsetPageIndex(int offset) {
        // Clamps at the first page: from page 2, an offset of -3 gives -1, which becomes 1.
        pageNumber += offset;
        if (pageNumber < 1) {
            pageNumber = 1;
        }
        return this;
    }

    public NoticeParam setLastNoticeID(long lastNoticeID) {
        this.lastNoticeID = lastNoticeID;
        return this;
    }

    public NoticeParam reset() {
        pageNumber = 1;
        lastNoticeID = 0;
        return this;
    }
}
