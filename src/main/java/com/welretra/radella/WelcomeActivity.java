/*
 * Splash screen that picks a theme, starts locating and requests network permissions. After a
 * one-second delay it moves on to a deep-link target or the main screen. The permission answer is
 * not checked: any result logs the network state and schedules navigation. Launch analytics are
 * logged twice, once for account state in onCreate and once for network state after the permission
 * result.
 */
package com.welretra.radella;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.StatFs;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.LocationApi;
import com.sytavik.welretra.lib.util.LocationFactory;
import com.sytavik.welretra.link.DeepLinkRouter;
import com.sytavik.welretra.util.ArabicUtils;
import com.sytavik.welretra.util.EmptyObservers;
import com.sytavik.welretra.util.NetworkUtils;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.ActivityLauncher;
import com.silkroadpk.meelan.R;

import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends LoginAwareActivity {

    /**
     * Splash delay. With 1000 ms, navigateNext runs about one second after the permission result
     * arrives.
     */
    private final long delayMillis = 1000L;
    /**
     * True until the delay ends, and until then back presses are swallowed so the splash cannot be
     * skipped.
     */
    private boolean splashPending = true;
    private com.tbruyelle.rxpermissions2.RxPermissions permissions;
    private LocationApi locationApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both setTheme calls come before super.onCreate and setContentView, so the chosen theme
        // applies to the inflated layout.
        rtlThemeEnabled = false;
        if (!ArabicUtils.isArabic(this)) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_AR);
        }
        super.onCreate(savedInstanceState);
        setLightStatusBar(false);

        setContentView(R.layout.activity_splash);

        locationApi = LocationFactory.createLocationApi(WelcomeActivity.this, this);
        // The observer ignores every value and only gives the location result an observer tied to
        // this activity.
        locationApi.getLocationResult().observe(WelcomeActivity.this, EmptyObservers.emptyObserver());
        locationApi.startLocating();


        permissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        permissions.setLogging(true);
        requestPermissions();

        logLaunchWithAccount();

        File file = getApplicationContext().getFilesDir();
        StatFs sf = new StatFs(file.getPath());
        // 1048576 bytes is 1 MiB. At or below that much free space in the app's files directory a
        // warning toast appears, and startup goes on.
        if (sf.getAvailableBytes() <= 1048576) {
            ToastUtil.showToast(WelcomeActivity.this,"System space may be insufficient, Please clean up.\n");
        } 
    }

    private void logLaunchWithAccount() {
        boolean hasAccount = SessionManager.fromContext(this).isLoggedIn();
        // The label follows login state, and the value is 1 with an account and 0 without one.
        AnalyticsLogger.logEvent(this, "APP","APP启动", hasAccount ? "有账号" : "无账号", hasAccount ? 1L : 0L);
    }

    private void logLaunchNetwork() {
        boolean connected = NetworkUtils.isConnected(this);
        // The label is one of four: a no-network text, Mobile, Wifi, or an unknown text when
        // connected by neither. The value is 1 only when connected.
        AnalyticsLogger.logEvent(this, "APP","APP启动",
                !connected ? "无网络" : NetworkUtils.isMobile(this) ? "Mobile" : NetworkUtils.isWifi(this) ? "Wifi" : "未知", connected ? 1L : 0L);
    }

    @Override
    public void onBackPressed() {
        if (splashPending) return;
        // After the delay, each back press calls navigateNext again.
        navigateNext();
    }

    private void requestPermissions() {
        permissions.request(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE)
                .as(bindUntilDestroy())
                .subscribe(this::onPermissionsResult);

    }

    private void onPermissionsResult(Boolean result) {
        logLaunchNetwork();
        // This runs for granted and denied answers alike.
        scheduleNavigation();
    }

    private void scheduleNavigation() {
        // The delayed emission is handled on the main thread and bound with bindUntilDestroy.
        Observable.just(Nothing.VALUE)
                .delay(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(bindUntilDestroy())
                .subscribe(this::onDelayFinished);
    }

    private void onDelayFinished(Nothing nothing) {
        splashPending = false;
        navigateNext();
    }

    private void navigateNext() {
        // A deep-link intent built from the extras takes precedence, and this activity finishes.
        // Otherwise WelretraActivity opens.
        Intent dd = DeepLinkRouter.intentFromExtras(this, getIntent());
        if (dd != null) {
            startActivity(dd);
            finish();
            return;
        }

        ActivityLauncher.launch(this, WelretraActivity.class, null, false);
    }

    @Override
    public void onRemoteOnly() {

    }

    @Override
    public void onBothChanged() {

    }
}
