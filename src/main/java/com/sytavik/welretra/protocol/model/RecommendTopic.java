/*
 * Response pairing one topic's information with its list of posts.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class RecommendTopic {
	public List<Post> list;
	public TopicInfo topic;
}
