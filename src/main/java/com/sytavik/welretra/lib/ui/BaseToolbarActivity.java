/*
 * Activity base that installs a Toolbar as the support action bar with an up arrow, optionally
 * pushes it below the status bar, and maps the up action to onBackPressed.
 */
package com.sytavik.welretra.lib.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.sytavik.welretra.lib.util.StatusBarHelper;

public class BaseToolbarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
    }

    protected void setupToolbar(Toolbar toolbar) {
        setupToolbar(toolbar, true);
    }

    /**
     * The margin is needed because BaseActivity lays content out behind the status bar; pass false
     * for a toolbar meant to sit under the bar.
     */
    protected void setupToolbar(Toolbar toolbar, boolean withStatusBarMargin) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (withStatusBarMargin)
            StatusBarHelper.applyStatusBarMargin(this, toolbar);

    }

    protected void setupToolbarWithTitle(Toolbar toolbar, String title) {
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
