/*
 * Wrapper holding a list of user search hits.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class SearchUserResult {
	public List<SearchUser> searchUsers;
}
