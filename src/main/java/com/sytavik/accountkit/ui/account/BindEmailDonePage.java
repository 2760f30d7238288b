/*
 * Last page of the bind-email flow, opened by BindEmailInputPage with the email, a second value
 * and the password that page used. The OK button, the back key and the close button each pop to
 * the root and report success to the listener. The resend link repeats the request that matches
 * the stored values. Only one request is held in pendingRequest; it is cancelled before a new one
 * starts and when the page is destroyed.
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
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class BindEmailDonePage extends BindEmailBasePage {
    /**
     * The opener sets email, verifyCode and password before this page is shown; requestBind reads
     * them on resend.
     */
    public String email;
    public String verifyCode;
    public String password;
    private TextView resendText;
    /**
     * The in-flight request, so that resend and onDestroy can cancel it; null when none is
     * running.
     */
    private Cancelable<Nothing> pendingRequest;
    private Button okButton;

    public BindEmailDonePage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_bind_email_done, null);
    }

    @Override
    protected void onBodyCreated(View contentView) {
        resendText = (TextView) contentView.findViewById(R.id.resend);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resend();
            }
        });

        okButton = (Button)  contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWithSuccess();
            }
        });
    }

    private void resend() {
        requestBind();
    }

    /**
     * Pops first and then notifies the listener with this page, so the listener runs after the
     * stack is back at its root.
     */
    private void closeWithSuccess() {
        popToRoot(null);
        listener.onSuccess(this);
    }

    @Override
    protected void onShow(boolean show, Bundle state) {
        super.onShow(show, state);
        if(show) {
            hideResend();
        }
    }

    @Override
    public boolean handlesBack() {
        closeWithSuccess();
        return true;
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

    private void hideResend() {
        // Run on every show: hides the back arrow and makes the close button finish with success,
        // the same as OK.
        backButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWithSuccess();
            }
        });
    }

    /**
     * Picks the call from verifyCode. If it is empty, as after the email-only or
     * email-and-password path, the request goes through sendCode with the stored email and
     * password. Otherwise it goes through changeEmailFull. For example, after the old-email path
     * verifyCode holds the old email, so resend calls changeEmailFull again.
     */
    private void requestBind() {
        cancelRequest();
        setLoading(true);
        if(TextUtils.isEmpty(verifyCode)) {
            pendingRequest = AccountKit.sendCode(email, password, new Callback<Nothing>() {
                @Override
                public void onResult(int code, String message, Nothing result) {
                    setLoading(false);
                    // A non-zero code shows the server message as a toast. Zero shows only a done
                    // toast, and the page stays open until the user leaves it.
                    if (code != 0) {
                        ToastHelper.showToast(getActivity(), message);
                    } else {
                        showDone();
                    }
                }
            });
        } else {
            pendingRequest = AccountKit.changeEmailFull(email, verifyCode, password, new Callback<Nothing>() {
                @Override
                public void onResult(int code, String message, Nothing result) {
                    setLoading(false);
                    if (code != 0) {
                        ToastHelper.showToast(getActivity(), message);
                    } else {
                        showDone();
                    }
                }
            });
        }
    }

    private void showDone() {
        ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_bind_email_done);
    }
}
