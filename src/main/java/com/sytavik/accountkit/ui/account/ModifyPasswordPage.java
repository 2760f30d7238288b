/*
 * Page for changing the password, with fields for the old and new password. OK trims both values
 * and checks them: both must be non-empty and the new one at least 6 characters. It then cancels
 * any earlier request, shows the loading state and calls AccountKit.changePassword. On success it
 * shows a toast and pops back to the previous page. On failure it shows the returned message and
 * stays open so the user can retry. The back and close buttons are rebound on each show and pop
 * the page without a result. A request still pending is cancelled on destroy.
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
import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class ModifyPasswordPage extends TitleBarController {
    private EditText oldPasswordView;
    private EditText newPasswordView;
    private Button okButton;
    private Cancelable<Nothing> pendingCall;

    public ModifyPasswordPage(ViewControllerManager callback) {
        super(callback);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.men_accountkit_modify_password, null);
    }

    @Override
    protected void onBodyCreated(View bodyView) {
        // Sets the title from a string resource each time the body is built.
        titleView.setText(getActivity().getString(R.string.mena_accountkit_account_modify_password_title));
        oldPasswordView = (EditText) bodyView.findViewById(R.id.old_password);
        newPasswordView = (EditText) bodyView.findViewById(R.id.new_password);
        okButton = (Button) bodyView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });
    }

    private void returnToPrevious() {
        // Pops with null arguments, so the previous page gets no data from this one.
        popView(null);
    }

    @Override
    protected void onShow(boolean show, Bundle arguments) {
        super.onShow(show, arguments);
        if (show) {
            // Rebinds on each show, so back and close pop this page instead of running the
            // superclass handlers.
            bindCancelListeners();
        }
    }

    private void cancelPending() {
        // Clearing the reference after cancel keeps a second cancelPending call from acting on a
        // finished request.
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPending();
    }

    private void bindCancelListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPrevious();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPrevious();
            }
        });
    }

    private void submitPasswordChange() {
        // Trimmed, so input made only of spaces counts as empty, and spaces at the ends are not
        // sent.
        String oldPassword = oldPasswordView.getText().toString().trim();
        // The old password is only checked for being non-empty; the length rule applies to the new
        // one alone.
        if (TextUtils.isEmpty(oldPassword)) {
            ToastHelper
                    .showToast(getActivity(), R.string.mena_accountkit_account_login_hint_pass);
            return;
        }
        String newPassword = newPasswordView.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            ToastHelper
                    .showToast(getActivity(), R.string.mena_accountkit_account_login_hint_pass);
            return;
        }
        // Length is counted after trimming: "abc12" has 5 characters and is rejected, "abc123" has
        // 6 and is sent.
        if (newPassword.length() < 6) {
            ToastHelper.showToast(getActivity(),
                    R.string.mena_accountkit_account_login_hint_min_pass);
            return;
        }

        // Only the latest request may deliver a result, so an earlier one still in flight is
        // cancelled.
        cancelPending();
        setLoading(true);
        pendingCall = AccountKit.changePassword(oldPassword, newPassword,
                new Callback<Nothing>() {

                    @Override
                    public void onResult(int error, String msg, Nothing data) {
                        // Loading is turned off before either branch, so the form is usable again
                        // after a failure.
                        setLoading(false);
                        if (error != 0) {
                            // Shows the message returned with the error as it is, and leaves the
                            // fields filled in for a retry.
                            ToastHelper.showToast(getActivity(), msg);
                        } else {
                            onChangeSuccess();
                        }
                    }
                });
    }

    private void onChangeSuccess() {
        ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_modify_success);
        // Pops with null arguments after the success toast, the same way back and close do.
        popView(null);
    }

}
