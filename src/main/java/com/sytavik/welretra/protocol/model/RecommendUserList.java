/*
 * One recommendation group, made of a type code, a display name and users with post snapshots.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class RecommendUserList {
	public int type;
	public String typename;
	public List<UserWithQuickView> list;
}
