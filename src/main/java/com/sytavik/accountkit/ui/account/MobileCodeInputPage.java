/*
 * Page that requests an SMS code as soon as it is shown and lets the user type in and submit the
 * code. Each code request reports to onResult. On success it shows a toast and starts a countdown
 * on the main-thread handler that relabels the get-code button once a second; on failure it
 * restores the button label. Submitting calls changeMobileCode; on success the countdown is
 * removed, the stack pops to the root and success is reported. All requests share pendingRequest,
 * and onDestroy removes the countdown and cancels that request.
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

/*
 *  刚进来去发短信验证码，发送成功后开始一个倒计时
 */
public class MobileCodeInputPage extends VerifyMobileBasePage implements View.OnClickListener,
        Callback<Nothing> {
    public String email;
    private Button okButton;
    private Button getCodeButton;
    private EditText codeInput;
    /**
     * Bound to the main looper so countdown ticks run on the UI thread and can change the button.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single reused instance; its counter keeps its value between posts and resets only when a
     * countdown ends.
     */
    private CountdownTask countdownTask = new CountdownTask();
    private Cancelable<Nothing> pendingRequest;

    public MobileCodeInputPage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_input_mobile_code, null);
    }

    @Override
    protected void onBodyCreated(View contentView) {
        super.onBodyCreated(contentView);
        getCodeButton = (Button) contentView.findViewById(R.id.getMobileCode);
        getCodeButton.setOnClickListener(this);
        codeInput = (EditText) contentView.findViewById(R.id.mobilecode);
        okButton = (Button) contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onShow(boolean show, Bundle state) {
        super.onShow(show, state);
        if (show) {
            requestCode();
            // Keeps the get-code button disabled until onResult decides what happens next.
            disableGetCodeButton();
        }
    }

    private void startCountdown() {
        disableGetCodeButton();
        // The first tick runs one second after the send succeeds.
        handler.postDelayed(countdownTask, 1000);
    }

    private class CountdownTask implements Runnable {
        private int secondsLeft = 0;

        @Override
        public void run() {
            // Counts up from 0. The first run sets 1 and shows 59, the 60th run shows 0, and the
            // 61st re-enables the button, restores its label and resets the counter to 0 so the
            // next countdown starts fresh.
            secondsLeft++;
            if (secondsLeft <= 60) {
                String seconds = String.valueOf(60 - secondsLeft);
                String text = getActivity().getString(R.string.mena_accountkit_account_current_seconds, seconds);
                getCodeButton.setText(text);

                // Reposts the same instance; only removeCallbacks or the 61st run stops the chain.
                handler.postDelayed(countdownTask, 1000);
            } else {
                enableGetCodeButton();
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
                secondsLeft = 0;
            }
        }
    }

    private void enableGetCodeButton() {
        getCodeButton.setEnabled(true);
    }

    private void disableGetCodeButton() {
        getCodeButton.setEnabled(false);
    }

    private void requestCode() {
        // Cancels any earlier request before the new one replaces it in pendingRequest.
        if(pendingRequest != null) {
            pendingRequest.cancel();
        }
        setLoading(true);
        // This page is the callback, so the result arrives in onResult below.
        pendingRequest = AccountKit.lookupUserInfo(email, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countdownTask);
        cancelRequest();
    }

    private void cancelRequest() {
        if(pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    public void onResult(int code, String message, Nothing result) {
        setLoading(false);

        // The button is enabled first; on success startCountdown disables it again, so it stays
        // clickable only after a failure.
        enableGetCodeButton();
        if(code == 0) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_sms_send_tip);
            startCountdown();
        } else {
            getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
            ToastHelper.showToast(getActivity(), message);
        }
    }

    private void submitCode() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_verifycode);
            return;
        }
        verifyCode(code);
    }

    private void verifyCode(final String code) {
        cancelRequest();
        setLoading(true);
        pendingRequest = AccountKit.changeMobileCode(code, new Callback<Nothing>() {
            @Override
            public void onResult(int c, String message, Nothing result) {
                setLoading(false);
                if (c == 0) {
                    // Stops the countdown before leaving so no tick touches the button after the
                    // page has been popped.
                    handler.removeCallbacks(countdownTask);
                    popToRoot(null);
                    reportSuccess();
                } else {
                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One listener serves both buttons, so the click is routed by view id.
        if (view.getId() == R.id.ok) {
            submitCode();
        } else if (view.getId() == R.id.getMobileCode) {
            requestCode();
            disableGetCodeButton();
        }
    }
}
