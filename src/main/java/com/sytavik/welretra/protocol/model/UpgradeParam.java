/*
 * Request body carrying an integer version code for an upgrade check.
 */
package com.sytavik.welretra.protocol.model;

public class UpgradeParam {
	public int versioncode;
}
