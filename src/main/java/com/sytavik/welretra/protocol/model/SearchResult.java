/*
 * Combined search response with posts, users, topics and chat groups, plus an integer end flag.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class SearchResult {
	public int isend;
	public List<Post> postlist;
	public List<SearchUser> userlist;
	public List<TopicInfo> topiclist;
	public List<SearchChatGroup> usergrouplist;
}
