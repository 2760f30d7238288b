/*
 * Confirms the bound email before a modify request. MineAccountPage sets newEmail to the current
 * address and sets a callback, then pushes this page. The body shows that address, and OK sends
 * AccountKit.requestPasswordReset. On success this page is replaced by ModifyEmailDonePage with
 * the same callback, while an error shows its detail in a toast. Back and close pop to the root
 * and report onError with code -2000.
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

/**
 * Shows the currently bound email and sends the modify request when confirmed.
 */
public class ModifyEmailTipPage extends ModifyEmailPage  {

    private Button okButton;
    private TextView emailText;

    private Cancelable<Nothing> pendingRequest;
    /**
     * Must be set before the body is built, because onBodyCreated formats it into the text through
     * BidiUtil.
     */
    public String newEmail ;

    public ModifyEmailTipPage(ViewControllerManager vcm) {
        super(vcm);
    }

    @Override
    protected View createContent(Activity parent) {
        return parent.getLayoutInflater().inflate(R.layout.mena_accountkit_modify_email_tip, null);
    }

    @Override
    protected void onBodyCreated(View body) {
        super.onBodyCreated(body);
        okButton = (Button)body.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
        emailText = (TextView)body.findViewById(R.id.email);
        emailText.setText( getActivity().getString(R.string.mena_accountkit_account_modify_which_email, BidiUtil.applyBidi(newEmail)));

    }

    private void submitEmail(){

        // Any earlier request is cancelled first, so a repeated tap does not leave two pending.
        cancelPending();
        setLoading(true);
        pendingRequest = AccountKit.requestPasswordReset( new Callback<Nothing>() {
            @Override
            public void onResult(int resultCode, String detail, Nothing param) {

                setLoading(false);
                if (resultCode != 0) {
                    ToastHelper.showToast(getActivity(), detail);
                } else {
                    // Passes an empty string, so ModifyEmailDonePage.newEmail ends up empty.
                    openModifyEmailDone("");
                }
            }
        });

    }

    private void openModifyEmailDone(String newEmail){

        ModifyEmailDonePage page = new ModifyEmailDonePage(this.getManager());

        page.newEmail = newEmail;
        // Handing the callback on lets the done page's OK reach the listener that opened this
        // flow.
        page.setCallback(this.getCallback());
        this.replaceWith(page,null);
    }
    @Override
    protected void onShow(boolean animation, Bundle result) {
        super.onShow(animation, result);
        // The dismiss handlers are bound only on animated shows.
        if (animation){
            bindDismissActions();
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

    /**
     * Back and close behave the same: pop to root, then report -2000 with an empty message.
     * callback must be non-null here.
     */
    private void bindDismissActions(){

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popToRoot(null);
                callback.onError(ModifyEmailTipPage.this,
                        -2000, "");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popToRoot(null);
                callback.onError(ModifyEmailTipPage.this,
                        -2000, "");
            }
        });
    }

}
