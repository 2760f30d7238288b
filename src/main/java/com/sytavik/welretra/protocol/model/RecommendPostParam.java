/*
 * Request body for recommended posts; the factory methods preset type to 1 for video or 0 for
 * pictures, while versiontype stays 1.
 */
package com.sytavik.welretra.protocol.model;

public class RecommendPostParam {
	public int versiontype = 1;
	public int type = 1;

	public RecommendPostParam() {
	}

	protected RecommendPostParam(int type) {
		this.type = type;
	}

	public static RecommendPostParam recommendVideoPostParam() {
		return new RecommendPostParam(1);
	}

	public static RecommendPostParam recommendPicturePostParam() {
		return new RecommendPostParam(0);
	}
}
