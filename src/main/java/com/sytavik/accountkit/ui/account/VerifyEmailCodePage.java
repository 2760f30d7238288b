/*
 * Last screen of the email verification flow, where the user confirms with OK or asks for the
 * email again. OK, the system back key and the close button (once it is rewired on a fromBack
 * show) all finish the same way: they pop to the root and report success to the inherited
 * listener. A resend goes through AccountKit.cancelLogin and shows a tip on success. The pending
 * request is cancelled before each resend and when the page is destroyed.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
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

public class VerifyEmailCodePage extends VerifyEmailBasePage {
    private Button okButton;
    private TextView resendView;
    private Cancelable<Nothing> request;
    public String email;

    public VerifyEmailCodePage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_verify_email_done, null);
    }

    @Override
    protected void onBodyCreated(View contentView) {
        resendView = (TextView) contentView.findViewById(R.id.resend);
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendEmail();
            }
        });
        okButton = (Button) contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishVerify();
            }
        });
    }

    private void resendEmail() {
        sendVerification();
    }

    /**
     * The inherited listener must be set. The pop comes before the listener call, and nothing on
     * this page calls onError.
     */
    private void finishVerify() {
        popToRoot(null);
        listener.onSuccess(VerifyEmailCodePage.this);
    }

    @Override
    protected void onShow(boolean fromBack, Bundle param) {
        super.onShow(fromBack, param);
        // The back button is hidden and close is rewired to finish with success only on a show
        // with fromBack set.
        if (fromBack) {
            showDoneView();
        }
    }

    private void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    @Override
    public boolean handlesBack() {
        finishVerify();
        return true;
    }

    private void showDoneView() {
        backButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishVerify();
            }
        });
    }

    private void sendVerification() {
        // Cancels any earlier resend first, so request holds at most one pending call.
        cancelRequest();
        setLoading(true);
        request = AccountKit.cancelLogin(new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing in) {
                setLoading(false);
                // A failure only toasts the message, and the page stays open for another try.
                if (code != 0) {
                    ToastHelper.showToast(getActivity(), message);
                } else {
                    showDoneTip();
                }
            }
        });
    }

    private void showDoneTip() {
        ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_verify_email_done_tip);
    }
}
