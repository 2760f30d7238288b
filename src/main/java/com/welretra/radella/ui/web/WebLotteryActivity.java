/*
 * Screen reached through ARouter path "/web/lottery" that hosts a WebGameFragment under a toolbar.
 * onCreate first injects url and title from intent extras, then sets the toolbar with that title
 * and adds the fragment only if none with its tag is already present, and finally observes the
 * shared WebOpViewModel. Page titles posted by the fragment replace the toolbar title only when no
 * title extra was given. Back presses go to the WebView history before closing the screen.
 */
package com.welretra.radella.ui.web;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.base.WebOpViewModel;
import com.silkroadpk.meelan.R;

public class WebLotteryActivity extends ToolbarActivity {

    /**
     * Public so the ARouter injector can assign these from intent extras.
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

        // The tag lookup finds a fragment the fragment manager restored after recreation, so a
        // second copy is not added on top of it.
        WebGameFragment fragment = getWebFragment();
        if (fragment == null) {
            fragment = WebGameFragment.newInstance(url);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, WebGameFragment.class.getSimpleName()).commit();
        }
        observeTitle();
    }

    /**
     * Passes only "url", so title stays null and the toolbar follows page titles. A null or empty
     * host starts nothing.
     */
    public static void start(String host) {
        if (TextUtils.isEmpty(host)) return;

        String url = host;
        ARouter.getInstance().build("/web/lottery").withString("url", url).navigation();
    }

    private WebGameFragment getWebFragment() {
        return (WebGameFragment) getSupportFragmentManager().findFragmentByTag(WebGameFragment.class.getSimpleName());
    }

    /**
     * Calls the superclass back handling directly, skipping the WebView history step in this
     * class's onBackPressed.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * The fragment consumes the press while its WebView can go back; otherwise default back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        final WebGameFragment fragment = getWebFragment();
        if (fragment != null) {
            boolean shouldConsume = fragment.goBackIfPossible();
            if (shouldConsume) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The ViewModel is activity-scoped, the same instance WebGameFragment obtains through
     * ViewModelProviders.of(activity). Observing with the activity as lifecycle owner ties the
     * observer to this activity's lifecycle.
     */
    private void observeTitle() {
        final WebLotteryActivity activity = this;
        final WebOpViewModel viewModel = ViewModelProviders.of(this).get(WebOpViewModel.class);
        viewModel.getLiveData().observe(activity, s -> {
            activity.updateTitle(s);
        });

    }

    /**
     * Example: with title null, a page title "Draw" becomes the action bar title. With title
     * "Lottery", or with an empty page title, the bar is left alone.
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
