/*
 * Response fields giving voice and video counts, per-call coin prices, coins given and two on/off
 * switches.
 */
package com.sytavik.welretra.protocol.model;

public class RandomUserListPageResult {

    /**
     * These are the values used by the isopenvoicechat and isopenvideochat flags below.
     */
    public static final int CLOSE = 0;//不开启
    public static final int OPEN = 1;//开启

    public int videocount;
    public int voicecount;
    public int pervoicecoin;
    public int pervideocoin;
    public long givecoin;
    public int isopenvoicechat;//是否开启语音交友
    public int isopenvideochat;//是否开启视频交友
}
