/*
 * Page that shows which email will be verified. On OK it runs AccountKit.cancelLogin, and on
 * success it replaces itself with a VerifyEmailCodePage that gets the same listener. The back and
 * close buttons pop to the root and report -2000. One request is tracked; it is cancelled before a
 * new one starts and when the page is destroyed.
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
import com.sytavik.accountkit.internal.util.BidiUtil;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class VerifyEmailTipPage extends VerifyEmailBasePage {
    /**
     * Must be set before the body is created, because onBodyCreated formats it into the shown
     * text.
     */
    public String email;
    private Button okButton;
    private TextView emailView;
    private Cancelable<Nothing> pendingRequest;

    public VerifyEmailTipPage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_verify_email_tip, null);
    }

    @Override
    protected void onBodyCreated(View contentView) {
        super.onBodyCreated(contentView);
        okButton = (Button) contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerification();
            }
        });

        emailView = (TextView) contentView.findViewById(R.id.email);
        // The email goes through BidiUtil.applyBidi before it is placed into the formatted string.
        String text = getActivity().getString(R.string.mena_accountkit_account_verify_which_email, BidiUtil.applyBidi(email));
        emailView.setText(text);
    }

    private void requestVerification() {
        cancelRequest();
        setLoading(true);
        pendingRequest = AccountKit.cancelLogin(new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing result) {
                setLoading(false);
                if (code != 0) {
                    ToastHelper.showToast(getActivity(), message);
                } else {
                    // The code page receives an empty string as its email, not this page's email
                    // field.
                    openCodePage("");
                }
            }
        });
    }

    private void openCodePage(String email) {
        VerifyEmailCodePage confirm = new VerifyEmailCodePage(getManager());
        confirm.email = email;
        confirm.setListener(getListener());
        replaceWith(confirm, null);
    }

    @Override
    protected void onShow(boolean show, Bundle state) {
        super.onShow(show, state);
        if(show) {
            // Rebound on every show so the back and close buttons both cancel the flow.
            bindCancelListeners();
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

    private void bindCancelListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popToRoot(null);
                listener.onError(VerifyEmailTipPage.this, -2000, "");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popToRoot(null);
                listener.onError(VerifyEmailTipPage.this, -2000, "");
            }
        });
    }
}
