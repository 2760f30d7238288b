package com.welretra.radella.ui.base;

import android.os.Bundle;

/**
 * 以 bundle 方式传递 tab 值
 * <p>
 * Non-concurrent safe
 */
public class TabArgs {
	/**
	 * All state lives in this bundle. Absent keys read as -1.
	 */
	private Bundle args = new Bundle();

	private TabArgs() {

	}

	public static TabArgs create() {
		return new TabArgs();
	}

	public static TabArgs fromBundle(Bundle bundle) {
		TabArgs tabArgs = new TabArgs();
		if (bundle != null) {
			tabArgs.args.putAll(bundle);
		}

		return tabArgs;
	}

	public TabArgs setTab(int tab) {
		args.putInt("tab", tab);
		return this;
	}

	public int getTab() {
		return args.getInt("tab", -1);
	}

	/**
	 * Returns the sub tab value when the tab is 0 and then removes it from the bundle.
	 */
	public int getSubTab() {
		// Consumed on read. With tab 0 and subtab 2, the first call returns 2 and later calls
		// return -1.
		int tab = args.getInt("tab", -1);
		if (tab != 0) {
			return -1;
		}

		int subtab = args.getInt("subtab", -1);
		if (subtab != -1) {
			args.remove("subtab");
		}

		return subtab;
	}

	public Bundle getBundle() {
		return args;
	}
}
