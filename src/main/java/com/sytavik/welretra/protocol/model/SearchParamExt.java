/*
 * Paged search request adding a free-text word to the inherited paging fields.
 */
package com.sytavik.welretra.protocol.model;

public class SearchParamExt extends PageParam {
	public String word;
}
