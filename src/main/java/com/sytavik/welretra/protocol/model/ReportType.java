/*
 * Report reason whose id is read from the JSON key "id" and shown through its name.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class ReportType {
    @SerializedName("id")
	public int typeID;
	public String name;
}
