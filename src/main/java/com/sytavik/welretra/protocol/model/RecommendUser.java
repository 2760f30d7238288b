/*
 * Minimal user entry holding only a user id and a head icon string.
 */
package com.sytavik.welretra.protocol.model;

public class RecommendUser {
	public String headicon;
	public long userid;
}
