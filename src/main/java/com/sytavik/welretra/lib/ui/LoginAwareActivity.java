/*
 * Base activity that reacts when the user's session ends elsewhere. onCreate registers the
 * activity with EventBus and with a UserEventRegistry that calls its listener methods. A lost or
 * changed user id finishes the activity, and a logout state finishes it unless its own logout flow
 * is running. Two EventBus signals, an ImConnectionEvent and an ApiResponse with code 7, start a
 * logout or result-code call and then show a LoginErrorDialog. Dismissing that dialog either
 * retries login or finishes the activity.
 */
package com.sytavik.welretra.lib.ui;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Bundle;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.event.IntValue;
import com.sytavik.welretra.event.ModelHolder;
import com.sytavik.welretra.lib.R;
import com.sytavik.welretra.lib.event.EventBusRegistry;
import com.sytavik.welretra.lib.event.ImConnectionEvent;
import com.sytavik.welretra.lib.event.UserEventListener;
import com.sytavik.welretra.lib.event.UserEventRegistry;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 被其他登录 踢出
 */
public class LoginAwareActivity extends BaseActivity implements UserEventListener {
    /**
     * SingleLiveEvent relay that hands one IM offline event to handleImConnection. A non-null
     * value blocks further events until the relay is cleared.
     */
    private MutableLiveData<ImConnectionEvent> imOfflineRelay = new SingleLiveEvent<>();
    private boolean stopped = false;
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new EventBusRegistry<>(this));
        getLifecycle().addObserver(new UserEventRegistry<>(this, this));
        subscribeImOffline();
    }

    /**
     * stopped is never reset in this class. busy is cleared only in onDialogDismissed, after the
     * message dialog is dismissed.
     */
    protected void markStoppedAndBusy() {
        stopped = true;// 处于 Stopped/Destroyed 状态, 在任何操作中不做界面显示处理
        busy = true;//busy 中不做任何处理
    }

    @Override
    public boolean consume(IntValue value) {
        return false;
    }

    @Override
    public void onSyncState(int state) {
        // State 2 is the logout state from UserEventRegistry; while busy, the dialog flow decides
        // instead.
        if(state == 2 && !busy) {
            finishUnlessMainScreen();
        }
    }

    @Override
    public void onLocalOnly() {

    }

    @Override
    public void onRemoteOnly() {
        // onRemoteOnly and onBothChanged close the activity when the user disappears or changes,
        // unless markStoppedAndBusy has run.
        if(stopped) {
            return;
        }
        finish();
    }

    @Override
    public void onBothChanged() {
        if(stopped) {
            return;
        }
        finish();
    }

    private void subscribeImOffline() {
        // Observed with this activity as owner, so values are delivered only while it is at least
        // STARTED.
        imOfflineRelay.observe(this, value -> handleImConnection(value));
    }

    private void handleImConnection(ImConnectionEvent value) {
        if(value == null || !value.connected) {
            return;
        }
        final SessionManager byTokenManager = SessionManager.fromContext((Context) this);
        if(!byTokenManager.isLoggedIn() || byTokenManager.getSession() == null) {
            return;
        }
        // The relay is reset through postValue from the serial executor so that onIMOffline
        // accepts events again; the null it delivers is ignored at the top of this method.
        getAppComponent().getExecutors().getSerialExecutor().execute(() ->
                clearImOfflineRelay());
        logoutForImOffline();
    }

    private void clearImOfflineRelay() {
        imOfflineRelay.postValue(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMOffline(ImConnectionEvent event) {
        if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {//LoginAwareActivity is on top
            return;
        }
        // Only events with connected set to true start the logout flow.
        if(! event.connected) {
            return;
        }
        final SessionManager byTokenManager = SessionManager.fromContext((Context) this);
        if(!byTokenManager.isLoggedIn() || byTokenManager.getSession() == null) {
            return;
        }
        // An event already in the relay is still being handled, so duplicates are dropped.
        if(imOfflineRelay.getValue() != null) {
            return;
        }
        imOfflineRelay.setValue(event);
    }

    private void logoutForImOffline() {
        busy = true;//登出,清除用户信息,根据结果提示
        // Success and error both lead to the same dialog, so a failed logout still shows it.
        SessionManager.fromContext((Context) this).logout(this)
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindUntilDestroy())
                .subscribe(result -> showImOfflineDialog(result),
                        error -> showImOfflineDialog(null));
    }

    private void showImOfflineDialog(ApiResponse response) {
        // When stopped, no dialog is shown and busy stays true, because onDialogDismissed never runs.
        if(stopped) {
            return;
        }
        showMessageDialog(R.string.dialog_login_im_offline_desc);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiEvent(ModelHolder event) {
        if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {//LoginAwareActivity is on top
            return;
        }
        final ApiResponse response = event.getModel();
        // Any code other than 7 stops here, as does a session that the next check finds already
        // logged out.
        if (response.getCode() != 7) {
            return;
        }
        final SessionManager byTokenManager = SessionManager.fromContext((Context) this);
        if(!byTokenManager.isLoggedIn()) {
            return;
        }
        busy = true;//登出,清除用户信息,根据结果提示
        ((ObservableSubscribeProxy) SessionManager.fromContext((Context) this).handleResultCode(this, response)
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindUntilDestroy()))
                .subscribe((Consumer<ApiResponse>) result -> showLoginDialog(result),
                        (Consumer<Throwable>) error -> showLoginDialog(null));
    }

    private void showLoginDialog(ApiResponse response) {
        if(stopped) {
            return;
        }
        showMessageDialog(R.string.dialog_login_desc);
    }

    private void retryLogin() {
        // showProgress runs on subscribe; hideProgress runs on completion or, through
        // onLoginError, on error, but not on each response.
        SessionManager.fromContext((Context) this).login(this, false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> onLoginStart(d))
                .as(bindUntilDestroy())
                .subscribe(response -> onLoginResponse(response),
                        error -> onLoginError(error),
                        () -> hideProgress());
    }

    private void onLoginStart(Disposable disposable) {
        showProgress();
    }

    private void onLoginResponse(ApiResponse response) {
        // A login that leaves the session logged out closes the activity, like a false dismissal
        // result.
        if (!SessionManager.fromContext((Context) this).isLoggedIn()) {
            finishUnlessMainScreen();
        }
    }

    private void onLoginError(Throwable throwable) {
        hideProgress();
    }

    private void finishUnlessMainScreen() {
        // An activity whose simple name is WelretraActivity is never closed here. Renaming that class
        // changes this behaviour.
        if (!this.getClass().getSimpleName().equals("WelretraActivity")) {
            finish();
        }
    }

    public void showMessageDialog(int resId) {
        LoginErrorDialog dialog = LoginErrorDialog.newInstance(getString(resId));
        dialog.getDismissEvent().observe(this, b -> onDialogDismissed(b));
        dialog.show(getSupportFragmentManager(), LoginErrorDialog.class.getSimpleName());
    }

    private void onDialogDismissed(Boolean value) {
        // Clearing busy re-enables the logout handling in onSyncState; a false value finishes the
        // activity, and true starts retryLogin.
        busy = false;
        if(!value) {
            finishUnlessMainScreen();
            return;
        }
        retryLogin();
    }

    public AppComponent getAppComponent() {
        // The application object must implement AppComponent; its executors supply the serial
        // executor used in handleImConnection.
        return (AppComponent) getApplicationContext();
    }

    public static class LoginErrorDialog extends ConfirmDialogFragment {
        public static LoginErrorDialog newInstance(String desc) {
            // Passes the text under the key desc and sets cancel_outside to false; the login theme
            // and the OK text come from the overrides below.
            LoginErrorDialog dialog = new LoginErrorDialog();
            Bundle args = new Bundle();
            args.putString("desc", desc);
            args.putBoolean("cancel_outside", false);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        protected int getThemeRes() {
            return R.style.confirm_dialog_theme_login;
        }

        @Override
        protected int getOkButtonText() {
            return R.string.dialog_login;
        }
    }
}
