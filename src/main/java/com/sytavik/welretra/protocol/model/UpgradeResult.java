/*
 * Upgrade check response with the target version code and name, and a flag matching the three
 * constants below.
 */
package com.sytavik.welretra.protocol.model;

public class UpgradeResult {
	public static final int NO_UPGRADE = 0;
	public static final int NORMAL_UPGRADE = 1;
	public static final int FORCE_UPGRADE = 2;
	public int upgradeversioncode;
	public String upgradeversionname;
	/**
	 * 0:no upgrade;1:normal upgrade;2:force upgrade
	 */
	public int upgradeflag;

}
