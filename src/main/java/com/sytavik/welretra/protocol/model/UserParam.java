/*
 * Request body with user ids under the JSON key userids and a relation-user count that defaults to
 * 0.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class UserParam {
	@SerializedName("userids")
	public String userId;
	public int giverelationusercount = 0;
}
