/*
 * Request body whose typeids string is built from a list of integer type ids.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class RecommendUserListParam {
	/**
	 * Defaults to "0", the same value setType writes when the list is missing.
	 */
	String typeids = "0";

	/**
	 * Joins the ids with commas, so [3, 7, 9] gives "3,7,9"; a null or empty list resets the field
	 * to "0".
	 */
	public void setType(List<Integer> typeList) {
		if (typeList == null || typeList.size() == 0) {
			typeids = "0";
		} else {
			typeids = String.valueOf(typeList.get(0));
			for (int i = 1; i < typeList.size(); ++i) {
				typeids += ("," + String.valueOf(typeList.get(i)));
			}
		}
	}
}
