/*
 * User search hit; isfollow is transient, so it is never read from or written to JSON.
 */
package com.sytavik.welretra.protocol.model;

public class SearchUser {
	public long userid;
	public String nickname;
	public String headicon;
	public String country;
	public String age;
	public int gender;
	public String synopsis;
	public long fanscount;
	public transient int isfollow;
}
