/*
 * Chat group search hit; requestJoin is transient, so Gson skips it and it holds local state only.
 */
package com.sytavik.welretra.protocol.model;

public class SearchChatGroup {
	public long groupid;
	public String groupname;
	public String groupheadurl;
	public String groupthumbheadurl;
	public int membercount;
	public boolean isjoin;
	public int authority;
	public transient boolean requestJoin = false;
}
