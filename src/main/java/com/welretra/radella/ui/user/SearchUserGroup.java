/*
 * Holds several users that are shown together as one result row.
 */
package com.welretra.radella.ui.user;

import com.sytavik.welretra.protocol.model.SearchUser;

import java.util.ArrayList;
import java.util.List;

public class SearchUserGroup {

    public List<SearchUser> searchUsers = new ArrayList<>(5);
}
