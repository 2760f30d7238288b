/*
 * Callback reporting the position of a newly selected page.
 */
package com.welretra.radella.ui.base;

public interface PageSelectionListener {
	void onPageSelected(int position);
}
