/*
 * Base activity that sets up theme, orientation, layout direction, status bar and locale before
 * super.onCreate. The Arabic theme and RTL direction are chosen by ArabicUtils, and the window is
 * laid out behind a transparent or tinted status bar. The base context is wrapped through
 * LocaleContextUtils. A ProgressController is created after super.onCreate and observes the
 * lifecycle; the progress methods forward to it, so they need onCreate to have run. Result
 * callbacks sit in a SparseArray keyed by their code. onActivityResult hands a matching result to
 * its callback once and routes all others to handleActivityResult.
 */
package com.sytavik.welretra.lib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.sytavik.welretra.lib.R;
import com.sytavik.welretra.lib.event.ProgressController;
import com.sytavik.welretra.util.ArabicUtils;
import com.sytavik.welretra.util.LocaleContextUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public class BaseActivity extends AppCompatActivity {
    /**
     * Read only in onCreate, so a subclass changes it in a field initializer or constructor, which
     * run before onCreate; setting it later does not change the theme.
     */
    protected boolean rtlThemeEnabled = true;
    /**
     * Matters only below API 23: it gives a transparent status bar on API 21–22 and the
     * translucent-status flag on API 19–20.
     */
    protected boolean translucentStatusBar = false;
    /**
     * Maps the code from ResultCallback.getResultCode() to its callback; an entry is removed once
     * its result arrives.
     */
    private SparseArray<ResultCallback> resultCallbacks = new SparseArray<>();

    private ProgressController progressController;
    @Override
    protected void onCreate(Bundle state) {
        // setTheme runs before super.onCreate so the Arabic theme applies to the views the
        // activity creates afterwards.
        if (rtlThemeEnabled && ArabicUtils.isArabic(this))
            setTheme(R.style.AppTheme_AR);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Layout direction uses the same ArabicUtils check as the theme, so theme and direction
        // agree.
        applyLayoutDirection();
        applyWindowFlags();

        super.onCreate(state);
        // Registered as a lifecycle observer so it follows the activity's lifecycle; showProgress
        // or hideProgress called before this line would find the controller still null.
        progressController = new ProgressController(this);
        getLifecycle().addObserver(progressController);
    }

    /**
     * Returns a converter that disposes the stream when this activity is destroyed.
     */
    public final <T> AutoDisposeConverter<T> bindUntilDestroy() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    /**
     * Like bindUntilDestroy, but the stream is disposed at the given lifecycle event, for example
     * ON_PAUSE.
     */
    public final <T> AutoDisposeConverter<T> bindUntil(Lifecycle.Event stopEvent) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, stopEvent));
    }

    public void showProgress() {
        setProgressVisible(true);
    }

    /**
     * The flag goes to ProgressController.show unchanged; showProgress passes true.
     */
    public void setProgressVisible(boolean pending) {
        progressController.show(pending);
    }

    public void hideProgress() {
        progressController.hide();
    }

    @SuppressLint("NewApi")
    private void applyWindowFlags() {
        // Below API 16 the window is left as the theme makes it. LAYOUT_FULLSCREEN with
        // LAYOUT_STABLE lets content draw under the status bar, which is what
        // StatusBarHelper.applyStatusBarMargin compensates for on toolbars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Lay out behind the status bar, with dark status bar icons on M+
            View decorView = getWindow().getDecorView();
            int uiFlags = decorView.getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            else
                uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiFlags);

            // FLAG_TRANSLUCENT_STATUS is cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS added so that
            // setStatusBarColor takes effect. On API 23+ the bar is always transparent; on API
            // 21–22 a non-translucent activity gets a fixed tint instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Change status bar color
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                else if (translucentStatusBar)
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                else
                    getWindow().setStatusBarColor(0x10000000);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && translucentStatusBar) {
                // API 19–20 has no status bar color, so the translucent flag is set directly on
                // the window attributes, and only when translucentStatusBar is true.
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                getWindow().setAttributes(attributes);
            }
        }
    }

    /**
     * Does nothing below API 23. Only the light-status-bar bit changes; the other system UI flags
     * set by applyWindowFlags are kept.
     */
    public void setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (!light) {
                int flags = decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(flags);
            } else {
                int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(flags);
            }
        }
    }

    public void setFullScreen(boolean full){
        final int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        if (full){
            if ((uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)
                getWindow().getDecorView().setSystemUiVisibility(uiOptions & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            if ((uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                getWindow().getDecorView().setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Uses the view's own context and window token; when no InputMethodManager is returned,
     * nothing happens.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context before super makes this activity's resources and strings use the
        // locale that LocaleContextUtils picks.
        super.attachBaseContext(LocaleContextUtils.localize(newBase));
    }

    public boolean isRtl() {
        return ArabicUtils.isArabic(this);
    }

    private void applyLayoutDirection() {
        if (ArabicUtils.isArabic(this))
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Returns the code to pass as requestCode to startActivityForResult; a second callback with
     * the same code replaces the first in the map.
     */
    public int addResultCallback(ResultCallback callback) {
        resultCallbacks.put(callback.getResultCode(), callback);
        callback.attach(this);
        return callback.getResultCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looked up by requestCode, which matches the code addResultCallback returned; removing
        // the entry after delivery means each registration gets one result.
        ResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
            resultCallbacks.remove(requestCode);
        } else
            handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook for results with no registered callback; empty by default.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
