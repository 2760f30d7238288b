/*
 * Topic entry whose Java field names differ from its JSON keys topicid, topicname and
 * partakecount.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class TopicInfo {
	@SerializedName("topicid")
	public long tid;
	@SerializedName("topicname")
	public String name;
	@SerializedName("partakecount")
	public long hotValue;
	
	/**
	 * Builds a topic from a name and a count only, leaving tid at 0.
	 */
	public TopicInfo(String name, long hotValue) {
		this.name = name;
		this.hotValue = hotValue;
	}
	
}
