/*
 * Confirms the account's current mobile number before a new one is entered. Showing the page
 * requests a code for mobile through AccountKit.lookupUserInfo, with the page itself as the
 * callback. handleSendResult then either starts a 60-tick countdown on the get-code button or
 * shows the error. Submitting a non-empty code replaces this page with a NewMobileStep that
 * carries the code as verifyToken and shares this page's listener. Back and close both pop to the
 * root and report error -2000.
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

public class VerifyOldMobileStep extends AccountBasePage implements View.OnClickListener,
    Callback
{
    private Button okButton;
    
    private Cancelable<Nothing> sendCodeRequest;
    
    private Button getCodeButton;
    
    public String mobile;
    
    private Handler handler = new Handler(Looper.getMainLooper());
    
    private CountdownTask countdownTask = new CountdownTask();
    
    private EditText codeInput;
    
    /**
     * The page is its own callback for the code request; the result is cast to Nothing and handled
     * in handleSendResult.
     */
    @Override
    public void onResult(int code, String message, Object result)
    {
        handleSendResult(code, message, (Nothing)result);
    }
    
    public VerifyOldMobileStep(ViewControllerManager manager)
    {
        super(manager);
    }
    
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.ok)
        {
            submitCode();
        }
        else if (v.getId() == R.id.getMobileCode)
        {
            // No input is checked first, so every tap sends a request and disables the button
            // until handleSendResult re-enables it.
            requestSmsCode();
            disableGetCodeButton();
        }
    }
    
    private void enableGetCodeButton()
    {
        getCodeButton.setEnabled(true);
    }
    
    /**
     * Same timing as the countdown in NewMobileStep: labels 59 down to 0 over 60 one-second ticks.
     * The 61st tick re-enables the button, restores its label and resets current.
     */
    private class CountdownTask implements Runnable
    {
        private int current = 0;
        
        @Override
        public void run()
        {
            current++;
            if (current <= 60)
            {
                getCodeButton.setText(
                    getActivity().getString(R.string.mena_accountkit_account_current_seconds, String.valueOf(60 - current)));
                handler.postDelayed(countdownTask, 1000l);
            }
            else
            {
                enableGetCodeButton();
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
                current = 0;
            }
        }
    }
    
    @Override
    protected View createContent(Activity context)
    {
        return context.getLayoutInflater().inflate(R.layout.mena_accountkit_modify_mobile_verify_old, null);
    }
    
    @Override
    protected void onBodyCreated(View bodyView)
    {
        super.onBodyCreated(bodyView);
        codeInput = (EditText)bodyView.findViewById(R.id.mobile_code);
        
        okButton = (Button)bodyView.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        
        getCodeButton = (Button)bodyView.findViewById(R.id.getMobileCode);
        getCodeButton.setOnClickListener(this);
    }
    
    @Override
    protected void onShow(boolean show, Bundle state)
    {
        super.onShow(show, state);
        if (show)
        {
            // A code is requested each time the page becomes visible, not only on first show.
            requestSmsCode();
            disableGetCodeButton();
        }
        else if (countdownTask.current > 0)
        {
            // A countdown under way when the page was hidden goes on, as one countdown.
            handler.removeCallbacks(countdownTask);
            disableGetCodeButton();
            handler.postDelayed(countdownTask, 1000l);
        }
    }
    
    private void disableGetCodeButton()
    {
        getCodeButton.setEnabled(false);
    }
    
    private void startCountdown()
    {
        disableGetCodeButton();
        handler.postDelayed(countdownTask, 1000l);
    }
    
    /**
     * Uses the mobile field set by the caller; any earlier request is cancelled before its
     * reference is replaced.
     */
    private void requestSmsCode()
    {
        if (sendCodeRequest != null)
        {
            sendCodeRequest.cancel();
        }
        
        setLoading(true);
        sendCodeRequest = AccountKit.lookupUserInfo(mobile, this);
    }
    
    private void submitCode()
    {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code))
        {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_verifycode);
            return;
        }
        // Only non-emptiness is checked here; the code goes on as verifyToken to NewMobileStep's
        // changeMobile call.
        goToNewMobileStep(code);
    }
    
    private void goToNewMobileStep(String code)
    {
        // Stops the countdown so no tick updates this page's button after it is replaced.
        handler.removeCallbacks(countdownTask);
        NewMobileStep page = new NewMobileStep(getManager());
        page.oldMobileVerified = false;
        // A non-empty token makes NewMobileStep show the modify title and pop only itself on back,
        // instead of ending the flow.
        page.verifyToken = code;
        page.setListener(getListener());
        replaceWith(page, null);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        handler.removeCallbacks(countdownTask);
        cancelSmsRequest();
    }
    
    private void cancelSmsRequest()
    {
        if (sendCodeRequest != null)
        {
            sendCodeRequest.cancel();
            sendCodeRequest = null;
        }
    }
    
    /**
     * Always clears loading and re-enables the button. On code 0, startCountdown disables it
     * again; otherwise the message is shown and the default label is restored.
     */
    public void handleSendResult(int code, String message, Nothing result)
    {
        setLoading(false);
        enableGetCodeButton();
        
        if (code == 0)
        {
            startCountdown();
        }
        else
        {
            ToastHelper.showToast(getActivity(), message);
            getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
        }
    }
    
    @Override
    protected void onViewCreated(Activity activity, View bodyView)
    {
        super.onViewCreated(activity, bodyView);
        titleView.setText(getActivity().getString(R.string.mena_accountkit_account_modify_mobile_verify_old_title));
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back does not return to an earlier page here; it ends the flow with error -2000,
                // the same as close.
                popToRoot(null);
                listener.onError(VerifyOldMobileStep.this, -2000, "");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popToRoot(null);
                listener.onError(VerifyOldMobileStep.this, -2000, "");
            }
        });
    }
}
