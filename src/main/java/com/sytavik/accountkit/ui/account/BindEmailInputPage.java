/*
 * Form page where the user enters an email, a password and, when requiresOldEmail is set, an old
 * email. The OK handler picks the request by whether the password row is visible. Hidden sends a
 * code for the email alone; shown validates the fields and then calls changeEmailFull when
 * requiresOldEmail is set, or sendCode with the password when it is not. Each success replaces
 * this page with a BindEmailDonePage that carries the email, a second value and the password.
 * Leaving by the back key or by the back or close button pops to the root and reports -2000.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class BindEmailInputPage extends BindEmailBasePage {
    /**
     * isRebind, requiresOldEmail and showPassword are read in onBodyCreated, so the opener must
     * set them before the view is built.
     */
    public boolean isRebind = false;
    public boolean requiresOldEmail = false;
    public boolean showPassword = true;
    private EditText emailInput;
    private Button okButton;
    private View passwordLayout;
    private EditText passwordInput;
    private View oldEmailLayout;
    private EditText oldEmailInput;
    /**
     * One request at a time; cancelRequest runs before each new call and again in onDestroy.
     */
    private Cancelable<Nothing> pendingRequest;

    public BindEmailInputPage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_bind_email_input, null);
    }

    @Override
    protected void onBodyCreated(View contentView) {
        emailInput = (EditText) contentView.findViewById(R.id.email);
        okButton = (Button) contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password row's visibility is fixed once in onBodyCreated from showPassword,
                // so the same branch is taken on every click.
                if(passwordLayout.getVisibility() == View.GONE) {
                    requestEmailCode();
                } else {
                    submitEmailAndPassword();
                }
            }
        });

        passwordLayout = contentView.findViewById(R.id.password_layout);
        passwordInput = (EditText) contentView.findViewById(R.id.password);
        oldEmailLayout = contentView.findViewById(R.id.oldemail_layout);
        oldEmailInput = (EditText) contentView.findViewById(R.id.oldemail);

        //强行显示
        if(isRebind && accountInfo.isFromLoginAction()) {
            showPassword = true;
        }

        // Each branch below sets showPassword to true, so whatever the opener set is replaced
        // before the row visibility is decided.
        if(!isRebind) {
            showPassword = true;
        } else {
            if(accountInfo.isFromLoginAction()) {
                showPassword = true;
            } else {
                showPassword = true;
            }
        }

        // These lines only hide rows; if a row is not hidden here, its visibility is whatever the
        // layout gives it.
        if(!showPassword) {
            passwordLayout.setVisibility(View.GONE);
        }
        if(!requiresOldEmail) {
            oldEmailLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onShow(boolean show, Bundle state) {
        super.onShow(show, state);
        if(show) {
            // Rebinds the back and close buttons on each show, so both cancel the flow with -2000.
            bindNavigationListeners();
        }
    }

    private void cancelRequest() {
        if(pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    private void bindNavigationListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popToRoot(null);
                listener.onError(BindEmailInputPage.this, -2000, "");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popToRoot(null);
                listener.onError(BindEmailInputPage.this, -2000, "");
            }
        });
    }

    @Override
    public boolean handlesBack() {
        popToRoot(null);
        listener.onError(this, -2000, "");
        return true;
    }

    /**
     * Email-only path: on success the done page gets an empty verify code and an empty password,
     * so its resend goes through sendCode again.
     */
    private void requestEmailCode() {
        final String email = emailInput.getText().toString().trim();
        if(TextUtils.isEmpty(email)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_email);
            return;
        }

        cancelRequest();
        setLoading(true);
        // An empty password is sent because this path never reads the password field.
        pendingRequest = AccountKit.sendCode(email, "", new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing result) {
                setLoading(false);
                if (code != 0) {
                    ToastHelper.showToast(getActivity(), message);
                } else {
                    openBindDone(email, "", "");
                }
            }
        });
    }

    private void submitEmailAndPassword() {
        // The password is checked before the email, so when both fields are empty the password
        // hint is the one shown.
        String password = passwordInput.getText().toString().trim();
        if(TextUtils.isEmpty(password)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_pass);
            return;
        }

        final String email = emailInput.getText().toString().trim();
        if(TextUtils.isEmpty(email)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_email);
            return;
        }

        // In the old-email path the old email goes into changeEmailFull's second argument. On
        // success it becomes the done page's verifyCode, so that page's resend calls
        // changeEmailFull with the same three values.
        if(requiresOldEmail) {
            final String oldEmail = oldEmailInput.getText().toString().trim();
            if(TextUtils.isEmpty(oldEmail)) {
                ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_old_email);
                return;
            }

            // The password is copied into a final local so the anonymous callback can capture it;
            // the same applies in the else branch.
            final String passwordToSet = password;
            cancelRequest();
            setLoading(true);
            pendingRequest = AccountKit.changeEmailFull(email, oldEmail, password, new Callback<Nothing>() {
                @Override
                public void onResult(int code, String message, Nothing result) {
                    setLoading(false);
                    if (code != 0) {
                        ToastHelper.showToast(getActivity(), message);
                    } else {
                        openBindDone(email, oldEmail, passwordToSet);
                    }
                }
            });
        } else {
            final String passwordToSet = password;
            cancelRequest();
            setLoading(true);
            pendingRequest = AccountKit.sendCode(email, password, new Callback<Nothing>() {
                @Override
                public void onResult(int code, String message, Nothing result) {
                    setLoading(false);
                    if (code != 0) {
                        ToastHelper.showToast(getActivity(), message);
                    } else {
                        openBindDone(email, "", passwordToSet);
                    }
                }
            });
        }
    }

    /**
     * Replaces this page with the done page and passes the same account and listener, so the done
     * page reports to the original caller.
     */
    private void openBindDone(String email, String verifyCode, String password) {
        BindEmailDonePage confirm = new BindEmailDonePage(getManager());
        confirm.accountInfo = accountInfo;
        confirm.email = email;
        confirm.verifyCode = verifyCode;
        confirm.password = password;
        confirm.setListener(getListener());
        replaceWith(confirm, null);
    }
}
