/*
 * Topic details with an id, a name, a participant count and a favorite flag.
 */
package com.sytavik.welretra.protocol.model;

public class TopicDetail {
    public boolean isfavorite;
	public long topicid;
	public String topicname;
	public long partakecount;//参与人数
}
