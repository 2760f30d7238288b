/*
 * Paged request for one user's posts, adding a user id to the paging fields.
 */
package com.sytavik.welretra.protocol.model;

public class UserMainPostPageParam extends PageParam{
	public long userid;
}
