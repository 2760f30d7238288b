/*
 * Paged request that adds an integer type to the inherited paging fields.
 */
package com.sytavik.welretra.protocol.model;

public class RecommendUserByTypeParam extends PageParam{
	public int type;
}
