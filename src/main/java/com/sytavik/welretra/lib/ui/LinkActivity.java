/*
 * Opens deep links from the intent data. A link that matches the current user is routed at once;
 * otherwise the activity logs in and then routes or finishes, depending on the result. A
 * LinkBackStack observer closes the activity when it is resumed after a pause, and that closing is
 * suppressed while a login is running.
 */
package com.sytavik.welretra.lib.ui;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.link.DeepLinkParams;
import com.sytavik.welretra.lib.R;
import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class LinkActivity extends BaseActivity {
    private LinkBackStack backStack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        rtlThemeEnabled = false;
        // setTheme must come before super.onCreate for the theme to apply to views created from
        // then on.
        setTheme(R.style.LinkTheme);
        super.onCreate(savedInstanceState);
        handleLink();
    }

    private void handleLink() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        if(data == null) {
            LinkBackStack.routeToMainIfLoggedOut(this);
            finish();
            return;
        }

        Log.d("Link", "consume:" + data.toString());
        // Created once and reused for later intents delivered through onNewIntent.
        if (backStack == null) {
            backStack = new LinkBackStack<>(this);
            getLifecycle().addObserver(backStack);
        }

        DeepLinkParams link = new DeepLinkParams(this, data);
        if (link.matchesCurrentUser()) {
            link.openRoute();
            return;
        }

        backStack.setSuppressed(true);
        SessionManager.fromContext((Context) this).login(this, false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> onLinkStarted(d))
                .as(bindUntilDestroy())
                .subscribe(response -> onLinkResolved(intent, link, response));
    }

    private void onLinkStarted(Disposable d) {
        setProgressVisible(false);
    }

    private void onLinkResolved(Intent intent, DeepLinkParams link, ApiResponse response) {
        hideProgress();
        try {
            // A newer intent arrived during the login, so this result is stale and the newer
            // handleLink call owns the screen.
            if (intent != getIntent()) {
                return;
            }
            // From here, the next resume after a pause finishes the activity again, undoing the
            // clean mark set in onNewIntent.
            backStack.setPausedClean(false);
            if(response.getCode() == 0 && link.matchesCurrentUser()) {
                link.openRoute();
            } else if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                backStack.finishActivity();
            }
        } finally {
            backStack.setSuppressed(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if(backStack != null) {
            // onNewIntent runs after the pause that delivered the intent, so setting this
            // afterwards lets the following resume pass without finishing.
            backStack.setPausedClean(true);
        }
        handleLink();
    }
}
