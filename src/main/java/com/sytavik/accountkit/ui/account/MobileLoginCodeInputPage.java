/*
 * Verification-code step of phone login (mode 0) or phone registration (mode 1). When onShow
 * reports fromStack, and on each get-code tap, the page asks for a code for countryCode and
 * phoneNumber; after a successful send, a 60-second countdown on the main-thread handler blocks
 * resending. Submitting sends the typed code with requestId to the login or register call, and
 * success stops the countdown, pops to the root and calls notifySuccess. In register mode, a link
 * that registers without a code appears once two code requests have been made. pendingRequest
 * holds the one in-flight call, which is cancelled before a new one starts and on destroy.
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
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class MobileLoginCodeInputPage extends ListenerPage implements View.OnClickListener, Callback<Nothing> {
    /**
     * phoneNumber, requestId and countryCode must be set before the page is shown, because the
     * automatic code request and the submit calls read them.
     */
    public String phoneNumber;
    public String requestId;
    public String countryCode;
    private EditText codeInput;
    private Button okButton;
    private Button getCodeButton;
    /**
     * Must be set before the view is built: onBodyCreated, bindTitleBar, requestCode and
     * submitCode all branch on it.
     */
    public int mode = 0;    // 0: login, 1: register
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private CountdownTask countdownTask = new CountdownTask();
    private Cancelable<Nothing> pendingRequest;
    private TextView notAvailableText;
    /**
     * With a limit of 2, the automatic send on show makes sendCount 1 and the first get-code tap
     * makes it 2, so that tap reveals the not-available link.
     */
    private final int mobileCodeLimit = 2;
    private int sendCount = 0;

    public MobileLoginCodeInputPage(ViewControllerManager manager) {
        super(manager);
    }

    private void bindTitleBar(View view) {
        if (mode == 0) {
            titleView.setText(getActivity().getString(R.string.mena_accountkit_login_title));
        } else {
            titleView.setText(getActivity().getString(R.string.mena_accountkit_phonereg));
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToRoot(null);
                // Pops to the root first, then reports -2000 with the localized cancel text.
                notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown before leaving, so no tick relabels the button of a page
                // that is no longer shown.
                mainHandler.removeCallbacks(countdownTask);
                popView(null);
            }
        });
    }

    @Override
    protected View createContent(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.mena_accountkit_input_mobile_code, null);
        return view;
    }

    @Override
    protected void onBodyCreated(View view) {
        super.onBodyCreated(view);
        getCodeButton = (Button) view.findViewById(R.id.getMobileCode);
        getCodeButton.setOnClickListener(this);

        codeInput = (EditText) view.findViewById(R.id.mobilecode);

        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        notAvailableText = (TextView) view.findViewById(R.id.not_available);
        // Hidden at first; only register mode gives the link text and a click handler, and onClick
        // makes it visible.
        notAvailableText.setVisibility(View.GONE);

        if (mode == 1) {
            String contentStr = getActivity().getString(R.string.mena_accountkit_mobile_code_not_available_tip);
            // Html.fromHtml(String, int) exists from API 24 on; older devices use the one-argument
            // form, and flag 0 is the legacy parsing mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notAvailableText.setText(Html.fromHtml(contentStr, 0));
            } else {
                notAvailableText.setText(Html.fromHtml(contentStr));
            }
            notAvailableText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submitting with notAvailable true skips the empty-code check and registers
                    // with an empty code.
                    submitCode(true);
                }
            });
        }
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);

        bindTitleBar(view);
    }

    @Override
    protected void onShow(boolean fromStack, Bundle inputParams) {
        super.onShow(fromStack, inputParams);
        if (fromStack) {
            // Counts the automatic send toward mobileCodeLimit.
            sendCount++;
            requestCode();
            disableGetCodeButton();
        }
    }

    /**
     * Each tick adds one to count: tick 1 shows 59 and tick 60 shows 0. Tick 61 finds count > 60,
     * enables the button, restores its label and resets count to 0 without reposting.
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
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        setLoading(true);
        // The mode picks the endpoint: mode 0 sends a login code and mode 1 sends a registration
        // code, both reporting to onResult.
        if (mode == 0) {
            pendingRequest = AccountKit.sendLoginCode(countryCode, phoneNumber, this);
        } else if (1 == mode) {
            pendingRequest = AccountKit.sendRegisterCode(countryCode, phoneNumber, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        setLoading(false);
        // Enabled here and disabled again by startCountdown on success; on failure it stays
        // enabled with the plain label and the server's message.
        enableGetCodeButton();
        if (errorCode == 0) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_sms_send_tip);
            startCountdown();
        } else {
            getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
            ToastHelper.showToast(getActivity(), errMsg);
        }
    }

    private void submitCode(boolean notAvailable) {
        String code = codeInput.getText().toString().trim();
        // An empty code is refused only for a normal submit; the not-available path goes ahead
        // with whatever the field holds.
        if (!notAvailable && TextUtils.isEmpty(code)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_verifycode);
            return;
        }
        if (mode == 0) {
            loginWithCode(code);
        } else if (mode == 1) {
            registerWithCode(code, notAvailable);
        }
    }

    private void loginWithCode(String code) {
        // Cancels any code request still in flight so that only this call's callback updates the
        // loading state.
        cancelRequest();
        setLoading(true);
        pendingRequest = AccountKit.mobileLogin(countryCode, phoneNumber, code, requestId, new Callback<Nothing>() {
            @Override
            public void onResult(int errorCode, String errMsg, Nothing result) {
                setLoading(false);
                if (errorCode == 0) {
                    // The countdown is removed before popping, so it stops once the page leaves
                    // the stack.
                    mainHandler.removeCallbacks(countdownTask);
                    popToRoot(null);
                    notifySuccess();
                } else {
                    ToastHelper.showToast(getActivity(), errMsg);
                }
            }
        });
    }

    private void registerWithCode(String code, boolean notAvailable) {
        cancelRequest();
        setLoading(true);
        // When the user chose the not-available link, an empty code is sent instead of the field's
        // contents.
        pendingRequest = AccountKit.mobileRegister(countryCode, phoneNumber, notAvailable ? "" : code, requestId, new Callback<Nothing>() {
            @Override
            public void onResult(int errorCode, String errMsg, Nothing result) {
                setLoading(false);
                if (errorCode == 0) {
                    mainHandler.removeCallbacks(countdownTask);
                    popToRoot(null);
                    notifySuccess();
                } else {
                    ToastHelper.showToast(getActivity(), errMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            submitCode(false);
        } else if (v.getId() == R.id.getMobileCode) {
            sendCount++;
            requestCode();
            disableGetCodeButton();
            // The link is shown only in register mode, once sendCount has reached the limit.
            if (mode == 1 && sendCount >= mobileCodeLimit) {
                notAvailableText.setVisibility(View.VISIBLE);
            }
        }
    }
}
