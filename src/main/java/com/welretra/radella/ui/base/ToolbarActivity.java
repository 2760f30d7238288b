/*
 * Base activity that installs a Toolbar as the support action bar with an up arrow that acts like
 * back. It can also apply the status-bar margin to the toolbar.
 */
package com.welretra.radella.ui.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.sytavik.welretra.util.ToastUtil;

public class ToolbarActivity extends LoginAwareActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void setupToolbar(Toolbar toolbar) {
		setupToolbarWithStatusBar(toolbar, true);
	}

	protected void setupToolbarWithStatusBar(Toolbar toolbar, boolean applyStatusBar) {
		setSupportActionBar(toolbar);
		// getSupportActionBar returns the toolbar installed on the line above, so it is non-null
		// here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (applyStatusBar) {
			StatusBarHelper.applyStatusBarMargin(this, toolbar);
		}
	}

	protected void setupToolbarWithTitle(Toolbar toolbar, String title) {
		setupToolbar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(title);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation runs the back handling and returns true to mark the event consumed.
		onBackPressed();
		return true;
	}

	public void showToast(String text) {
		ToastUtil.showToast(this, text);
	}
}
