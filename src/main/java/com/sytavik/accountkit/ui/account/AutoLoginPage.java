/*
 * Loads the stored account when the page is shown and then logs in with it automatically.
 * AccountKit.loadAccount answers through onResult, and onAccountResult decides what happens next:
 * if there is no account or its sign is empty, the page fails; otherwise it shows the account name
 * with an icon for its type and starts AccountKit.autoLogin. A failed login shows a toast and
 * finishes with an error, and success calls notifySuccess. The back key and the change-account
 * button both end the page with -2000. The two pending calls are kept in fields so that finishing
 * or destroying the page can cancel them.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.account.Account;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class AutoLoginPage extends ListenerPage implements View.OnClickListener, Callback {
    private TextView accountNameView;
    private Button changeAccountButton;

    @Override
    public void onResult(int error, String msg, Object data) {
        // The Callback is raw, so the data arrives as Object and is cast here; null passes the
        // cast and is treated as a failure in onAccountResult.
        onAccountResult(error, msg, (Account) data);
    }

    public AutoLoginPage(ViewControllerManager callback) {
        super(callback);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accounkit_autologin, null);
    }

    @Override
    protected void onBodyCreated(View view) {
        super.onBodyCreated(view);
        accountNameView = (TextView) view.findViewById(R.id.account_name);
        changeAccountButton = (Button) view.findViewById(R.id.change_account);
        changeAccountButton.setOnClickListener(this);
    }

    @Override
    protected void onViewCreated(Activity activity, View contentView) {
        super.onViewCreated(activity, contentView);
        // This page has no title bar, so it is hidden after the superclass has built it.
        titleBar.setVisibility(View.GONE);
    }

    private Cancelable<Account> loginCall;
    private Cancelable<Nothing> logoutCall;

    @Override
    protected void onShow(boolean show, Bundle arguments) {
        super.onShow(show, arguments);
        if (show) {
            // A new load starts on each show, and its result arrives in onResult.
            loginCall = AccountKit.loadAccount(this);
        }
    }

    private void showLogo(Account account) {
        // Type 1 accounts get this page's own logo icon.
        accountNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mena_accountkit_mena_logo, 0,
                0, 0);
        showAccountName(account);
    }

    private void showAccountName(Account account) {
        String shown = account.getDisplayName();
        // Falls back to the account name when the display name is null or empty.
        if (TextUtils.isEmpty(shown)) {
            shown = account.getName();
        }
        accountNameView.setText(shown);
    }

    private void showFacebookInfo(Account account) {
        accountNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mena_accountkit_facebook_logo, 0, 0, 0);
        showAccountName(account);
    }

    private void showGoogleInfo(Account account) {
        accountNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mena_accountkit_google_logo, 0, 0, 0);
        showAccountName(account);
    }

    private void showByType(Account account) {
        // Types 1, 2 and 4 each get an icon and a name. Any other type skips the whole display,
        // but autoLogin still runs afterwards.
        switch (account.getType()) {
            case 1:
                showLogo(account);
                break;
            case 2:
                showGoogleInfo(account);
                break;
            case 4:
                showFacebookInfo(account);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPending();
    }

    @Override
    public boolean handlesBack() {
        // Consumes the back press and reports it as error -2000 with an empty message.
        finishWithError(-2000, "");
        return true;
    }

    @Override
    public void onClick(View v) {
        // The change-account button ends the page with the same -2000 code as the back key.
        AccountKit.isVerified();
        finishWithError(-2000, "");
    }

    private void finishWithError(int error, String msg) {
        // Cancelling first means a late login or load callback can't act after the error has been
        // reported.
        cancelPending();
        notifyError(error, msg);
    }

    private void cancelPending() {
        if (loginCall != null) {
            loginCall.cancel();
            // Nulling each reference makes repeat calls harmless, for example onDestroy running
            // after finishWithError.
            loginCall = null;
        }
        if (logoutCall != null) {
            logoutCall.cancel();
            logoutCall = null;
        }
    }

    private void autoLogin(Account account) {
        // The autoLogin request is stored in logoutCall so that cancelPending can stop it.
        logoutCall = AccountKit.autoLogin(account, new Callback<Nothing>() {
            @Override
            public void onResult(int error, String msg, Nothing data) {
                if (error != 0) {
                    ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_autologin_fail);
                    finishWithError(error, msg);
                } else {
                    notifySuccess();
                }
            }
        });
    }

    public void onAccountResult(int error, String msg, Account data) {
        // A missing account or an empty sign counts as failure. The error and msg from the load
        // are not used in that case; -2000 is reported instead.
        if (data == null || TextUtils.isEmpty(data.getSign())) {
            ToastHelper.showToast(getActivity(),R.string.mena_accountkit_account_autologin_fail);
            finishWithError(-2000, "");
        } else {
            showByType(data);
            autoLogin(data);
        }

    }
}
