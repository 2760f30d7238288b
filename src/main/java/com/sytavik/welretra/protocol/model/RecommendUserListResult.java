/*
 * Response holding recommendation groups and a list of integer category ids.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class RecommendUserListResult {
	public List<RecommendUserList> recommendlist;
	public List<Integer> categorylist;
}
