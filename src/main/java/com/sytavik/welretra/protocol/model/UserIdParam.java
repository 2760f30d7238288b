/*
 * Request body holding a user id, sent as a decimal string.
 */
package com.sytavik.welretra.protocol.model;

public class UserIdParam {
	public String userid;

	public UserIdParam() {
	}

	public UserIdParam(long userid) {
		this.userid = String.valueOf(userid);
	}
}
