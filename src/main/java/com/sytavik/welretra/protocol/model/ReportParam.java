/*
 * Request body for reporting a post, with a reason id and reason text.
 */
package com.sytavik.welretra.protocol.model;

public class ReportParam {
	public long postid;
	public int reportreasonid;
	public String reportreasonvalue;

	/**
	 * A null reportType leaves the reason id at 0 and the reason text null.
	 */
	public ReportParam(long postid, ReportType reportType) {
		this.postid = postid;
		if (reportType != null) {
			this.reportreasonid = reportType.typeID;
			this.reportreasonvalue = reportType.name;
		}
	}
}
