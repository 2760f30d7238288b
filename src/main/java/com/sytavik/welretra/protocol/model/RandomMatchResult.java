/*
 * Response fields describing a randomly matched user, with their conversation id, VIP level and a
 * timestamp.
 */
package com.sytavik.welretra.protocol.model;

public class RandomMatchResult {

    public long userid;
    public String nickname;
    public String headicon;
    public long conversationid;

	public int viplevel;

	public long timestamp;
}
