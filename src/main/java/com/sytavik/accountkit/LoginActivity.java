/*
 * Runs login as a stack of view controllers. onCreate shows an auto-login page when the auto flag
 * bit is set and a session already exists, and the manual login screen otherwise. Pages report
 * back through onSuccess and onError, and the activity then pushes a follow-up page or ends the
 * whole stack with a success or cancel result.
 */
package com.sytavik.accountkit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.Account;
import com.sytavik.accountkit.internal.util.ResourceIds;
import com.sytavik.accountkit.internal.util.ResourceUtil;
import com.sytavik.accountkit.ui.StyledActivity;
import com.sytavik.accountkit.ui.ViewController;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.account.AutoLoginPage;
import com.sytavik.accountkit.ui.account.BindEmailContract;
import com.sytavik.accountkit.ui.account.BindEmailGuidePage;
import com.sytavik.accountkit.ui.account.ConfirmController;
import com.sytavik.accountkit.ui.account.LoginScreen;
import com.sytavik.accountkit.ui.account.PageMarker;
import com.sytavik.accountkit.ui.account.SupplementListener;
import com.sytavik.accountkit.ui.account.SupplementMarker;

public class LoginActivity extends StyledActivity implements SupplementListener {

    public static final String FLAG = "flag";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancel result is set first, so leaving before any callback reports a cancellation.
        setCancelResult(ResourceUtil.getResourceString(this, R.string.mena_accountkit_login_cancel));
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater
                .inflate(ResourceIds.resolveOffset(this, R.layout.mena_accountkit_blank_frame), null);
        setContentView(contentView);
        setupViewControllerManager(ViewControllerManager.create(this, (ViewGroup) contentView));
        // A missing extra defaults to the auto flag. For example, flag 2 has bit 1 clear and goes
        // to the manual screen even when a session exists.
        int flag = getIntent().getIntExtra(FLAG, MenaAccountKit.LOGIN_FLAG_UI_AUTO);
        if ((flag & MenaAccountKit.LOGIN_FLAG_UI_AUTO) != 0 && autoLoginOption()) {
            initAutoLogin();
        } else {
            initManualLogin();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean autoLoginOption() {
        // Auto-login is offered only when AccountKit already reports a logged-in session.
        return AccountKit.isLoggedIn();
    }

    private void initManualLogin() {
        LoginScreen login = new LoginScreen(vcm);
        login.setListener(this);
        vcm.replaceTop(login, null);
    }

    private void initAutoLogin() {
        AutoLoginPage autoLogin = new AutoLoginPage(vcm);
        autoLogin.setListener(this);
        vcm.replaceTop(autoLogin, null);
    }

    @Override
    public void onError(ViewController vc, int errorCode, String msg) {
        // A failed auto-login page falls back to the manual screen and a failed login screen
        // cancels. Errors from the email-binding or supplement pages still end with the success
        // result.
        if (vc instanceof PageMarker) {
            if (vc instanceof AutoLoginPage) {
                initManualLogin();
            } else if (vc instanceof LoginScreen) {
                loginCancel();
            }
        } else if (vc instanceof BindEmailContract) {
            loginSuccess();
        } else if (vc instanceof SupplementMarker) {
            loginSuccess();
        }
    }

    private void loginSuccess() {
        // Records result code 0 with the success text before finishAll tears down the controller
        // stack.
        setResult(0, ResourceUtil.getResourceString(this, R.string.mena_accountkit_login_success));
        vcm.finishAll();
    }

    private void loginCancel() {
        setCancelResult(ResourceUtil.getResourceString(this, R.string.mena_accountkit_login_cancel));
        vcm.finishAll();
    }

    @Override
    public void onSuccess(ViewController vc) {
        // Only pages marked PageMarker run the post-login checks. Follow-up pages end the flow as
        // success.
        if (vc instanceof PageMarker) {
            Account accountInfo = AccountKit.getCurrentToken();
            // A success report with no current token is treated as a cancel.
            if (accountInfo == null) {
                loginCancel();
                return;
            }
            // With the guide enabled, bit 8 of the account type leads to a confirmation page.
            // Otherwise, bit 1 with no security email address leads to the email-binding guide
            // when blockEmail is off. For example, type 9 has bit 8 set and goes to confirmation.
            if (accountInfo.getGuide().enabled) {
                if ((accountInfo.getAccountType() & 8) != 0) {
                    ConfirmController confirm = new ConfirmController(vcm);
                    confirm.account = accountInfo;
                    confirm.setListener(this);
                    vcm.pushOver(confirm, null);
                } else if ((accountInfo.getAccountType() & 1) != 0 &&
                        (accountInfo.getSecurityEmail() == null || TextUtils.isEmpty(accountInfo.getSecurityEmail().address)) && !BuildConfig.blockEmail) {
                    BindEmailGuidePage confirm = new BindEmailGuidePage(vcm);
                    confirm.accountInfo = accountInfo;
                    confirm.setListener(this);
                    vcm.pushOver(confirm, null);
                } else {
                    loginSuccess();
                }
            } else {
                loginSuccess();
            }
        } else if (vc instanceof BindEmailContract) {
            loginSuccess();
        } else if (vc instanceof SupplementMarker) {
            loginSuccess();
        }
    }
}
