/*
 * Request body for reporting a user, with a reason id and text, the target user id and a subtype.
 */
package com.sytavik.welretra.protocol.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReportUserParam {

    /**
     * These are the subtype values for type: portrait, background or the user as a whole.
     */
    public static final int REPORT_PORTRAIT = 0;
    public static final int REPORT_BACKGROUND = 1;
    public static final int REPORT_USER = 2;

    /**
     * Has source retention, so the compiler discards it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReportSubType {}

    public int reportreasonid;

    public String reportreasonvalue;

    public long userid;

    public int type;
}
