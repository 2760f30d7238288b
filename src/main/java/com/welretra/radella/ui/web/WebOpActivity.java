/*
 * Screen reached through ARouter path "/web/op" that shows a WebFragment below a toolbar. onCreate
 * injects url and title from intent extras, sets the toolbar, and adds the fragment, built with
 * its play flag set, unless one carrying its tag already exists. It then listens to the shared
 * WebOpViewModel so page titles fill the toolbar when no title extra was supplied. Back presses
 * first try the fragment's web history and otherwise leave the screen.
 */
package com.welretra.radella.ui.web;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.lib.ui.BaseToolbarActivity;
import com.welretra.radella.ui.base.WebFragment;
import com.welretra.radella.ui.base.WebOpViewModel;
import com.silkroadpk.meelan.R;

public class WebOpActivity extends BaseToolbarActivity {

    /**
     * Assigned by the ARouter injector from the "url" and "title" extras, hence public.
     */
    public String url;
    public String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_user_post_list);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbarWithTitle(toolbar, title);

        // Reuses a fragment the fragment manager already restored under this tag, avoiding a
        // duplicate after recreation.
        WebFragment fragment = getWebFragment();
        if (fragment == null) {
            fragment = WebFragment.createInstanceWithPlayFlag(url, true);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, WebFragment.class.getSimpleName()).commit();
        }
        observeTitle();
    }

    /**
     * Sends only "url", leaving title null so page titles drive the toolbar. Empty input is
     * ignored.
     */
    public static void start(String host) {
        if (TextUtils.isEmpty(host)) return;

        String url = host;
        ARouter.getInstance().build("/web/op").withString("url", url).navigation();
    }

    private WebFragment getWebFragment() {
        return (WebFragment) getSupportFragmentManager().findFragmentByTag(WebFragment.class.getSimpleName());
    }

    /**
     * Goes straight to the superclass back handling, bypassing the web history check in
     * onBackPressed below.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * While the fragment's WebView has history, the press only navigates back inside it.
     */
    @Override
    public void onBackPressed() {
        final WebFragment fragment = getWebFragment();
        if (fragment != null) {
            boolean shouldConsume = fragment.goBackIfPossible();
            if (shouldConsume) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Uses the activity-scoped WebOpViewModel that the hosted fragment posts titles to, with this
     * activity as lifecycle owner for the observer.
     */
    private void observeTitle() {
        final WebOpActivity activity = this;
        final WebOpViewModel viewModel = ViewModelProviders.of(this).get(WebOpViewModel.class);
        viewModel.getLiveData().observe(activity, s -> {
            activity.updateTitle(s);
        });

    }

    /**
     * A non-empty title extra always wins. Page titles are applied only when it is missing and the
     * incoming value is non-empty.
     */
    private void updateTitle(String value) {
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(value)) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(value);
                }
            }
        }
    }

}
