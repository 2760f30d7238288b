/*
 * Request body for searching by a nickname string.
 */
package com.sytavik.welretra.protocol.model;

public class SearchParam {
	public String nickname;
}
