/*
 * Paged request for a topic's posts, selected by type, topic id and name.
 */
package com.sytavik.welretra.protocol.model;

public class TopicPostParam extends PageParam {
	public int type;
	public long topicid;
	public String topicname;
}
