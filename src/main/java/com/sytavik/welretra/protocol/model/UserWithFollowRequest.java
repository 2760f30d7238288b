/*
 * User carrying a follow request status and a private flag.
 */
package com.sytavik.welretra.protocol.model;

public class UserWithFollowRequest extends UserWithQuickView {

	public int applystatus; //0:待处理  1: 已处理
	public boolean isprivate; //是否是私密用户
	public boolean isOnRequest() {
		return applystatus == 0;
	}

	public boolean isApplied() {
		return applystatus == 1;
	}
	
	/**
	 * Marks the request as handled, so isOnRequest becomes false and isApplied becomes true.
	 */
	public void setApplied() {
		applystatus = 1;
	}
}
