/*
 * Final step of the modify-email flow, reached when ModifyEmailTipPage replaces itself after its
 * request succeeds. The resend link sends AccountKit.requestPasswordReset again, keeping at most
 * one request in pendingRequest. It then shows a toast with either the error detail or a done tip.
 * OK pops the stack to its root and then reports onSuccess to the listener handed down through
 * setCallback; after an animated onShow, close does the same.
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

/**
 * Shown after the modify-email request has been sent; lets the user resend it
 * or finish the flow.
 */
public class ModifyEmailDonePage extends ModifyEmailPage {

    /**
     * Holds the latest request so a resend or onDestroy can cancel it.
     */
    private Cancelable<Nothing> pendingRequest;
    private Button okButton;
    private TextView resendView;

    public String newEmail;

    public ModifyEmailDonePage(ViewControllerManager vcm) {
        super(vcm);
    }

    @Override
    protected View createContent(Activity parent) {
        return parent.getLayoutInflater()
                .inflate(R.layout.mena_accountkit_modify_email_done, null);
    }

    @Override
    protected void onBodyCreated(View parent) {
        resendView = (TextView)parent.findViewById(R.id.resend);
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResendClick();
            }
        });

        okButton = (Button)parent.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });
    }

    private void onResendClick(){
        sendEmailCode();
    }

    /**
     * callback must already be set, and ModifyEmailTipPage copies its own in before showing this
     * page. The stack is popped before the listener is notified.
     */
    private void onOkClick(){

        popToRoot(null);
        callback.onSuccess(this);
    }

    @Override
    protected void onShow(boolean animation, Bundle result) {
        super.onShow(animation, result);
        // Only on animated shows: the back button is hidden and close runs the same handler as OK.
        if (animation){
            showSingleButton();
        }
    }

    private void cancelPending() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPending();
    }

    private void showSingleButton(){

        backButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });
    }

    private void sendEmailCode(){

        // Cancelling first keeps a quick second tap from leaving two requests pending.
        cancelPending();
        setLoading(true);
        pendingRequest = AccountKit.requestPasswordReset(new Callback<Nothing>() {
            @Override
            public void onResult(int resultCode, String detail, Nothing param) {

                // Loading is cleared before either toast, for success and failure alike.
                setLoading(false);
                if (resultCode != 0) {
                    ToastHelper.showToast( getActivity(), detail);
                } else {
                    showDoneToast();
                }
            }
        });
    }

    private void showDoneToast(){
        ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_modify_email_done_tip);
    }
}
