/*
 * Runs SMS code verification for a phone number and a password token handed over by
 * ThirdPartyLoginPage. The get-code button requests a code through AccountKit.sendRegisterCode. A
 * successful send starts a 60-second countdown on a main-thread handler, and the button stays
 * disabled until it ends. OK submits the typed code together with the token through
 * AccountKit.loginByToken and, on code 0, ends the flow with notifySuccess. From the second code
 * request on, a not-available link is shown that submits the same login with an empty code.
 * onDestroy cancels any pending requests and the countdown.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.CountryConfig;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.internal.util.BidiUtil;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class SupplementVerifyPage extends SupplementBasePage implements View.OnClickListener, Callback<Nothing> {
    private Button getCodeButton;
    private EditText codeInput;
    private Button okButton;
    private TextView notAvailableView;
    /**
     * The latest send and login requests are kept so they can be cancelled before a new send and
     * when the page is destroyed.
     */
    private Cancelable<Nothing> sendRequest;
    private Cancelable<Nothing> verifyRequest;
    /**
     * The handler is bound to the main looper, so countdown ticks update views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CountdownTask resendTask = new CountdownTask();
    /**
     * phoneNumber, token, country and account must be set before the body is created:
     * onBodyCreated formats phoneNumber, and both requests read country.countryCode.
     */
    public String phoneNumber;
    public String token;
    public CountryConfig.Country country;
    /**
     * Example: the first get-code tap makes attemptCount 1 and no link appears; the second makes
     * it 2, which reaches this limit and shows the link.
     */
    private final int resendInterval = 2;
    private int attemptCount = 0;

    public SupplementVerifyPage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_supplement_verify, null);
    }

    @Override
    protected void onBodyCreated(View contentView) {
        super.onBodyCreated(contentView);
        getCodeButton = (Button) contentView.findViewById(R.id.getMobileCode);
        getCodeButton.setOnClickListener(this);
        codeInput = (EditText) contentView.findViewById(R.id.mobile_code);
        okButton = (Button) contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        TextView mobileText = (TextView) contentView.findViewById(R.id.mobile);
        mobileText.setText(getActivity().getString(R.string.mena_accountkit_account_modify_mobile_mobile, BidiUtil.applyBidi(phoneNumber)));
        notAvailableView = (TextView) contentView.findViewById(R.id.not_available);
        notAvailableView.setVisibility(View.GONE);
        String resendHtml = getActivity().getString(R.string.mena_accountkit_mobile_code_not_available_tip);

        // Html.fromHtml(String) is deprecated from API 24, so the flag variant is used there and
        // the older call on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notAvailableView.setText(Html.fromHtml(resendHtml, Html.FROM_HTML_MODE_LEGACY));
        } else {
            notAvailableView.setText(Html.fromHtml(resendHtml));
        }
        notAvailableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
    }

    private void resendCode() {
        verifyCode(true);
    }

    @Override
    protected void onShow(boolean fromBack, Bundle param) {
        super.onShow(fromBack, param);
        // A show with fromBack set counts as one attempt and requests a new code at once.
        if (fromBack) {
            attemptCount++;
            requestCode();
            disableResend();
        }
    }

    private void startCountdown() {
        disableResend();
        // The first tick runs one second after a successful send; CountdownTask describes the full
        // timing.
        handler.postDelayed(resendTask, 1000L);
    }

    private void enableResend() {
        getCodeButton.setEnabled(true);
    }

    private void disableResend() {
        getCodeButton.setEnabled(false);
    }

    private void requestCode() {
        // Any earlier send still held is cancelled before another one starts.
        if (sendRequest != null) {
            sendRequest.cancel();
        }
        setLoading(true);
        sendRequest = AccountKit.sendRegisterCode(country.countryCode, phoneNumber, this);
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popView(null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps the countdown from updating views after the page is
        // destroyed.
        handler.removeCallbacks(resendTask);
        cancelPending();
    }

    private void cancelPending() {
        if (sendRequest != null) {
            sendRequest.cancel();
            sendRequest = null;
        }
        if (verifyRequest != null) {
            verifyRequest.cancel();
            verifyRequest = null;
        }
    }

    @Override
    public void onResult(int code, String message, Nothing in) {
        // The button is enabled again first so that a failed send leaves it usable; on success
        // startCountdown disables it again at once.
        enableResend();
        setLoading(false);
        if (code == 0) {
            startCountdown();
        } else {
            getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
            ToastHelper.showToast(getActivity(), message);
        }
    }

    private void verifyCode(boolean resend) {
        String code = codeInput.getText().toString().trim();
        // Only the OK path rejects an empty code; a resend always goes through.
        if (!resend && TextUtils.isEmpty(code)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_verifycode);
            return;
        }
        setLoading(true);
        // an empty code is sent when the user reports that no code arrives
        verifyRequest = AccountKit.loginByToken(account, country.countryCode, phoneNumber, resend ? "" : code, token, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing in) {
                setLoading(false);
                if (code != 0) {
                    ToastHelper.showToast(getActivity(), message);
                } else {
                    notifySuccess();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            verifyCode(false);
        } else if (v.getId() == R.id.getMobileCode) {
            attemptCount++;
            requestCode();
            disableResend();
            if (attemptCount >= resendInterval) {
                notAvailableView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Counts one-second ticks after a send succeeds. Tick 1 shows 59 and tick 60 shows 0. Tick 61
     * enables the button again, restores its label and resets the counter, so the next countdown
     * also starts from 60.
     */
    private class CountdownTask implements Runnable {

        private int secondsLeft = 0;

        @Override
        public void run() {
            secondsLeft++;
            if (secondsLeft <= 60) {
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_account_current_seconds, String.valueOf(60 - secondsLeft)));
                handler.postDelayed(resendTask, 1000L);
            } else {
                enableResend();
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
                secondsLeft = 0;
            }
        }
    }
}
