/*
 * Second step of a password reset by phone: it starts the code step by calling
 * AccountKit.lookupUserInfo for phoneNumber, then submits the typed code with a new password
 * through AccountKit.resetPassword. The code request runs by itself when onShow reports fromStack,
 * and again on each tap of the get-code button. The button stays disabled until the request's
 * result arrives; on success, a 60-second countdown posted to the main-thread handler relabels it
 * every second and re-enables it at the end. pendingRequest holds the one in-flight call, which is
 * cancelled before a new one starts and on destroy.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class ForgetChooseMobilePage extends ForgetPage implements View.OnClickListener, Callback<Nothing> {
    /**
     * Must be set before the page is shown, because the automatic request in onShow reads it.
     */
    public String phoneNumber;
    private Button getCodeButton;
    private EditText codeInput;
    private EditText passwordInput;
    private Button okButton;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance is posted again and again, so removeCallbacks(countdownTask) can stop it
     * by identity.
     */
    private CountdownTask countdownTask = new CountdownTask();
    private Cancelable<Nothing> pendingRequest;

    public ForgetChooseMobilePage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_choose_mobile, null);
        return view;
    }

    @Override
    protected void onBodyCreated(View view) {
        super.onBodyCreated(view);

        getCodeButton = (Button) view.findViewById(R.id.getMobileCode);
        getCodeButton.setOnClickListener(this);

        codeInput = (EditText) view.findViewById(R.id.mobile_code);
        passwordInput = (EditText) view.findViewById(R.id.password);

        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onShow(boolean fromStack, Bundle inputParams) {
        super.onShow(fromStack, inputParams);
        if (fromStack) {
            requestCode();
            disableGetCodeButton();
        }
    }

    /**
     * Each tick adds one to count: tick 1 shows 59 and tick 60 shows 0. Tick 61 finds count > 60,
     * restores the label, enables the button and sets count back to 0 without reposting, so the
     * button comes back about 61 seconds after startCountdown.
     */
    private class CountdownTask implements Runnable {
        private static final int TIME_OUT_SEC = 60;
        private int count = 0;

        @Override
        public void run() {
            count++;
            if (count > TIME_OUT_SEC) {
                enableGetCodeButton();
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
                count = 0;
            } else {
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_account_current_seconds, String.valueOf(TIME_OUT_SEC - count)));
                mainHandler.postDelayed(countdownTask, 1000);
            }
        }
    }

    private void startCountdown() {
        // onResult enabled the button just before calling this, so it is disabled again for the
        // length of the countdown.
        disableGetCodeButton();
        mainHandler.postDelayed(countdownTask, 1000);
    }

    private void enableGetCodeButton() {
        getCodeButton.setEnabled(true);
    }

    private void disableGetCodeButton() {
        getCodeButton.setEnabled(false);
    }

    private void requestCode() {
        // Cancelling the earlier call means only the latest request's result reaches onResult.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        setLoading(true);
        pendingRequest = AccountKit.lookupUserInfo(phoneNumber, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued tick keeps the countdown from touching the button after the page is
        // gone.
        mainHandler.removeCallbacks(countdownTask);
        cancelRequest();
    }

    private void cancelRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    public void onResult(int errorCode, String errMsg, Nothing result) {
        // The button is enabled first; on success startCountdown disables it again, while on
        // failure it stays usable so the user can retry.
        enableGetCodeButton();
        setLoading(false);
        if (errorCode == 0) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_sms_send_tip);
            startCountdown();
        } else {
            // A failed request stops any countdown still queued and puts back the plain get-code
            // label.
            mainHandler.removeCallbacks(countdownTask);
            getCodeButton.setEnabled(true);
            getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
        }
    }

    private void submitNewPassword() {
        // The input is trimmed, so a code of only spaces counts as empty and is rejected.
        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_verifycode);
            return;
        }
        final String newPassword = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_new_pass);
            return;
        }
        // Drops any in-flight code request so that its callback cannot clear the loading state
        // while the reset is running.
        cancelRequest();
        setLoading(true);
        pendingRequest = AccountKit.resetPassword(phoneNumber, code, newPassword, new Callback<Nothing>() {
            @Override
            public void onResult(int errorCode, String errMsg, Nothing result) {
                setLoading(false);
                if (errorCode == 0) {
                    ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_tip_new_password_login);
                    onSuccess();
                } else {
                    ToastHelper.showToast(getActivity(), errMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            submitNewPassword();
        } else if (v.getId() == R.id.getMobileCode) {
            requestCode();
            disableGetCodeButton();
        }
    }
}
