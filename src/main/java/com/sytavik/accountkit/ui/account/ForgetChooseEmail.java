/*
 * Sends an account-recovery request for the address in the public email field and reports progress
 * in a tip line. The request starts automatically when the page is shown with next true, and again
 * each time Resend is tapped. The tip first shows a loading message, then either the server's
 * error or a success message. The cancel view ends the whole flow through onFailure, and onDestroy
 * cancels a request still in flight.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class ForgetChooseEmail extends ForgetPage {
    private TextView resendView;
    private TextView cancelView;
    /**
     * Set by ForgetChooseType from the looked-up account's uid before the page is shown.
     */
    public String email;
    private TextView tipView;
    private Cancelable<Nothing> sendRequest;

    public ForgetChooseEmail(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_choose_email, null);
    }

    @Override protected void onBodyCreated(final View body) {
        super.onBodyCreated(body);
        // The view with id ok acts as cancel here. It ends the flow with the same code and message
        // as the title bar's close button.
        cancelView = (TextView) body.findViewById(R.id.ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onFailure(-2000,
                        getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });

        resendView = (TextView) body.findViewById(R.id.resend);
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                sendEmail();
            }
        });

        tipView = (TextView) body.findViewById(R.id.tip);
    }

    @Override protected void onShow(boolean next, Bundle extras) {
        super.onShow(next, extras);
        // Sends only when next is true, so showing the page again with next false doesn't repeat
        // the request.
        if (next) {
            sendEmail();
        }
    }

    private void sendEmail() {
        // Cancelling the earlier send means a double tap on Resend leaves one live request
        // updating the tip.
        Cancelable<Nothing> old = sendRequest;
        if (old != null) {
            old.cancel();
        }
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getActivity().getString(R.string.mena_accountkit_account_send_email_loading));
        setLoading(true);
        sendRequest = AccountKit.getUserInfo(email, new Callback<Nothing>() {
            @Override public void onResult(int errorCode, final String errorMsg, Nothing nothing) {
                onSendResult(errorCode, errorMsg, nothing);
            }

            private void onSendResult(int errorCode, final String errorMsg, Nothing data) {
                setLoading(false);
                // On error the message appears both in the tip line and as a toast, and the page
                // stays so the user can resend.
                if (errorCode != 0) {
                    tipView.setText(errorMsg);
                    ToastHelper.showToast(getActivity(), errorMsg);
                    return;
                }

                tipView.setText(
                        getActivity().getString(R.string.mena_accountkit_account_forget_email_success));
                tipView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Cancelable<Nothing> old = sendRequest;
        if (old != null) {
            old.cancel();
            // Cleared after cancelling, so the page no longer holds the cancelled request.
            sendRequest = null;
        }
    }

}
