/*
 * Request body identifying a topic by id and name.
 */
package com.sytavik.welretra.protocol.model;

public class TopicDetailParam {
	public long topicid;
	public String topicname;
}
