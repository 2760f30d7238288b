/*
 * Hosts a web game page in a WebFragment. The page's address comes from a "url" extra that ARouter
 * injects. The activity follows the sensor orientation and hides the status bar and action bar.
 * Back first steps through the page's web history. Once there is none left, it asks the user to
 * confirm before leaving.
 */
package com.welretra.radella.ui.setting;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.welretra.radella.ui.base.WebFragment;
import com.silkroadpk.meelan.R;

public class GameListActivity extends BaseActivity {

    public String url;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // This must run before the fragment is created, because it fills url from the intent
        // extra.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_web_game_list);
        // After recreation the FragmentManager already holds the tagged fragment, so a second one
        // is not added on top.
        if (findGameFragment() == null) {
            final WebFragment fragment = WebFragment.createInstanceWithPlayFlag(url, true);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, WebFragment.class.getSimpleName())
                .commit();
        }
    }

    private void hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Hide the status bar while a game is shown.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    /**
     * Fullscreen flags can be cleared by the system. They are set again on every resume and focus
     * change.
     */
    @Override protected void onResume() {
        super.onResume();
        hideStatusBar();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideStatusBar();
    }

    private WebFragment findGameFragment() {
        return (WebFragment) getSupportFragmentManager().findFragmentByTag(WebFragment.class.getSimpleName());
    }

    /**
     * Up navigation calls the base back handling directly, which skips the web history and the
     * exit dialog.
     */
    @Override public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    @Override public void onBackPressed() {
        final WebFragment fragment = findGameFragment();
        // goBackIfPossible reports whether the web page used the back press. Only when it did not,
        // or no fragment exists, is the exit dialog shown.
        final boolean consumed = fragment != null && fragment.goBackIfPossible();
        if (!consumed) {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.exit_instant_game));
        // The dialog can be cancelled with the back key or by a touch outside it.
        dialog.getArguments().putBoolean("cancel", true);
        dialog.getArguments().putBoolean("cancel_outside", true);
        dialog.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
        // The dismiss event reports whether the user confirmed. Only a non-null true value
        // finishes through the base back handling.
        dialog.getDismissEvent().observe(this, this::onExitConfirmed);
    }

    private void onExitConfirmed(Boolean confirmed) {
        if (confirmed != null && confirmed) {
            super.onBackPressed();
        }
    }

    /**
     * Opens the /game/list route with a fixed url extra, which the injector copies into url.
     */
    public static void start() {
        ARouter.getInstance().build("/game/list")
            .withString("url", "http://h5g.example")
            .navigation();

    }
}
