/*
 * Collects a new mobile number, its SMS code and, when shown, a password, then submits them
 * through AccountKit.changeMobile. Each time the page is shown, it binds the country views for the
 * current orientation and fetches the country list. The loaded list auto-selects the device's
 * country and feeds a picker activity, whose choice comes back through onActivityResult. Sending a
 * code checks the country, its send permission and the number, then runs a 60-tick countdown on
 * the get-code button through one Runnable posted to a main-thread handler. verifyToken decides
 * the title and whether back pops this page or ends the flow with an error.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.accountkit.MoreCountryActivity;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.CountryConfig;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.internal.util.DeviceIdentity;
import com.welretra.radella.helper.DisplayUtils;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NewMobileStep extends AccountBasePage implements View.OnClickListener
{
    public boolean oldMobileVerified = false;
    
    /**
     * A non-empty value selects the modify title and a back button that pops only this page; an
     * empty value selects the bind title and makes back end the flow. It is passed unchanged to
     * changeMobile.
     */
    public String verifyToken = "";
    
    private Button getCodeButton;
    
    private Button okButton;
    
    private EditText mobileInput;
    
    private EditText codeInput;
    
    private EditText passwordInput;
    
    private View passwordLayout;
    
    /**
     * Pending country-list request, kept so a new load or onDestroy can cancel it.
     */
    private Cancelable<CountryConfig> countryListRequest;
    
    /**
     * Null until the first country list arrives; openCountryPicker does nothing while it is null
     * or empty.
     */
    public List<CountryConfig.Country> countries;
    
    /**
     * Null until the user or restoreSelectedCountry picks a country; both sending and submitting
     * stop with a toast while it is null.
     */
    private CountryConfig.Country selectedCountry;
    
    private Cancelable<Nothing> sendCodeRequest;
    
    /**
     * Bound to the main looper so countdown ticks run on the UI thread and may update
     * getCodeButton.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    /**
     * One shared instance, so handler.removeCallbacks(countdownTask) clears whichever tick is
     * pending.
     */
    private CountdownTask countdownTask = new CountdownTask();
    
    public NewMobileStep(ViewControllerManager manager)
    {
        super(manager);
    }
    
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.ok)
        {
            submitNewMobile();
        }
        else if (v.getId() == R.id.getMobileCode)
        {
            // sendSmsCode returns false when a check fails, so the button stays enabled for the
            // user to retry after correcting the input.
            if (sendSmsCode())
            {
                disableGetCodeButton();
            }
        }
    }
    
    private void disableGetCodeButton()
    {
        getCodeButton.setEnabled(false);
    }
    
    private void enableGetCodeButton()
    {
        getCodeButton.setEnabled(true);
    }
    
    /**
     * Counts ticks in current: ticks 1 to 60 show 60 minus current, so the label goes 59, 58, ...
     * 0 one second apart. The 61st tick, about 61 seconds after startCountdown, re-enables the
     * button, restores its label and resets current to 0 for the next countdown.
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
                // Reposts itself, so one startCountdown call drives the whole countdown.
                handler.postDelayed(countdownTask, 1000);
            }
            else
            {
                resetGetCodeButton();
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
                current = 0;
            }
        }
    }
    
    /**
     * The first tick runs one second later; until then the button keeps whatever label it had.
     */
    private void startCountdown()
    {
        disableGetCodeButton();
        handler.postDelayed(countdownTask, 1000);
    }
    
    private void resetGetCodeButton()
    {
        getCodeButton.setEnabled(true);
    }
    
    private TextView countryView;
    
    private TextView prefixView;
    
    private View portCountryLayout;
    
    private View landCountryLayout;
    
    @Override
    protected View createContent(Activity context)
    {
        return context.getLayoutInflater().inflate(R.layout.mena_accountkit_modify_mobile_new_mobile, null);
    }
    
    @Override
    protected void onBodyCreated(View bodyView)
    {
        super.onBodyCreated(bodyView);
        // Tapping the prefix opens the picker directly, which does nothing until a country list
        // has loaded.
        prefixView = (TextView)bodyView.findViewById(R.id.mobile_prefix);
        prefixView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openCountryPicker();
            }
        });
        mobileInput = (EditText)bodyView.findViewById(R.id.mobile);
        codeInput = (EditText)bodyView.findViewById(R.id.mobile_code);
        
        getCodeButton = (Button)bodyView.findViewById(R.id.getMobileCode);
        getCodeButton.setOnClickListener(this);
        
        okButton = (Button)bodyView.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        
        passwordInput = (EditText)bodyView.findViewById(R.id.password);
        passwordLayout = bodyView.findViewById(R.id.password_layout);
    }
    
    /**
     * Checks the country, its send permission and a non-empty trimmed number, in that order,
     * showing a toast and returning false at the first failure. Otherwise it disables the button,
     * replaces any pending send request and returns true while the request runs. The callback
     * always clears loading and re-enables the button, and on code 0 startCountdown disables it
     * again for the countdown.
     */
    private boolean sendSmsCode()
    {
        if (selectedCountry == null)
        {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return false;
        }
        
        if (!selectedCountry.sendAllowed)
        {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_not_support_hint);
            return false;
        }
        
        String mobile = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile))
        {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return false;
        }
        
        disableGetCodeButton();
        
        // The field is overwritten below, so this is the only point where an earlier request can
        // be cancelled.
        if (sendCodeRequest != null)
        {
            sendCodeRequest.cancel();
        }
        
        setLoading(true);
        
        sendCodeRequest =
            AccountKit.sendRegisterCode(selectedCountry.countryCode, mobile, new Callback()
            {
                @Override
                public void onResult(int code, String message, Object result)
                {
                    setLoading(false);
                    enableGetCodeButton();
                    
                    // Zero is the success code; any other value shows the server message and
                    // leaves the button enabled for another try.
                    if (code == 0)
                    {
                        ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_sms_send_tip);
                        startCountdown();
                    }
                    else
                    {
                        ToastHelper.showToast(getActivity(), message);
                    }
                }
            });
        return true;
    }
    
    @Override
    protected void onShow(boolean show, Bundle state)
    {
        super.onShow(show, state);
        if (show)
        {
            // bindCountryView must run before loadCountriesThen, because loadCountriesThen sets a
            // listener on countryView, which bindCountryView assigns.
            bindCountryView(getContentView());
            loadCountriesThen(null);
        }
    }
    
    /**
     * Loads the country list and runs then only after a non-null result; exceptions from then are
     * printed, not propagated. A null result shows the callback message and skips then.
     */
    private void loadCountriesThen(final Callable<Nothing> then)
    {
        if (countryListRequest != null)
        {
            countryListRequest.cancel();
        }
        
        setLoading(true);
        
        // Until the list arrives, tapping the country view starts another load that opens the
        // picker once it succeeds. onCountriesLoaded swaps this for a listener that opens the
        // picker directly.
        countryView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadCountriesThen(new Callable<Nothing>()
                {
                    @Override
                    public Nothing call() throws Exception
                    {
                        openCountryPicker();
                        return Nothing.VALUE;
                    }
                });
            }
        });
        countryListRequest = AccountKit.getCountryList(new Callback()
        {
            @Override
            public void onResult(int code, String message, Object data)
            {
                CountryConfig result = (CountryConfig)data;
                setLoading(false);
                
                if (result != null)
                {
                    onCountriesLoaded(result);
                    if (then != null)
                    {
                        try
                        {
                            then.call();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }
    
    private void cancelCountryRequest()
    {
        if (countryListRequest != null)
        {
            countryListRequest.cancel();
            countryListRequest = null;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops a pending countdown tick so it cannot update the button after the page is gone.
        handler.removeCallbacks(countdownTask);
        cancelCountryRequest();
        if (sendCodeRequest != null)
        {
            sendCodeRequest.cancel();
            sendCodeRequest = null;
        }
    }
    
    /** 国家列表请求成功 */
    private void onCountriesLoaded(CountryConfig result)
    {
        countries = result.countries;
        
        // Replaces the reload-then-pick listener set in loadCountriesThen, since the list is now
        // available.
        countryView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openCountryPicker();
            }
        });
        restoreSelectedCountry();
    }
    
    /** 自动选中当前国家 */
    private void restoreSelectedCountry()
    {
        // The device country is matched with a case-sensitive equals against each country's code,
        // and the first match is selected. An empty device country or no match leaves the
        // selection unchanged.
        String country = DeviceIdentity.getCountry(getActivity());
        if (TextUtils.isEmpty(country))
        {
            return;
        }
        for (CountryConfig.Country c : countries)
        {
            if (country.equals(c.getCountryCode()))
            {
                selectCountry(c);
                break;
            }
        }
    }
    
    /** 点提交 */
    private void submitNewMobile()
    {
        // Same checks in the same order as sendSmsCode, plus a non-empty trimmed verification
        // code.
        if (selectedCountry == null)
        {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return;
        }
        
        if (!selectedCountry.sendAllowed)
        {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_not_support_hint);
            return;
        }
        
        String mobile = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile))
        {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }
        
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code))
        {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_verifycode);
            return;
        }
        
        // The password is read and required only while passwordLayout is visible; bindCountryView
        // hides it on every show, and in that case an empty string is sent.
        String password = "";
        
        if (passwordLayout.getVisibility() == View.VISIBLE)
        {
            password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password))
            {
                ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_pass);
                return;
            }
        }
        
        // Sends the new number with the code typed here and verifyToken from the previous step.
        // Non-zero result codes show the message and keep the page open.
        AccountKit.changeMobile(selectedCountry.countryCode, mobile, code, verifyToken, password, new Callback()
        {
            @Override
            public void onResult(int code, String message, Object result)
            {
                if (code != 0)
                {
                    ToastHelper.showToast(getActivity(), message);
                }
                else
                {
                    finishWithSuccess();
                }
            }
        });
    }
    
    /**
     * Stops the countdown before leaving so no tick fires on a removed page, then pops to the root
     * and reports success to the listener.
     */
    private void finishWithSuccess()
    {
        handler.removeCallbacks(countdownTask);
        popToRoot(null);
        listener.onSuccess(this);
    }
    
    /**
     * Shows the portrait or landscape country row to match getLastOrientation and points
     * countryView at the text view inside the visible row. Later listeners and labels then land on
     * the row the user sees.
     */
    private void bindCountryView(View v)
    {
        landCountryLayout = v.findViewById(R.id.country_land);
        portCountryLayout = v.findViewById(R.id.country_port);
        if (getLastOrientation() == Configuration.ORIENTATION_PORTRAIT)
        {
            countryView = (TextView)v.findViewById(R.id.country);
            landCountryLayout.setVisibility(View.GONE);
            portCountryLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            countryView = (TextView)v.findViewById(R.id.country_land_tv);
            landCountryLayout.setVisibility(View.VISIBLE);
            portCountryLayout.setVisibility(View.GONE);
        }
        passwordLayout.setVisibility(View.GONE);
    }
    
    private void openCountryPicker()
    {
        // Without a loaded list there is nothing to pick, so the tap is ignored.
        if (countries == null || countries.size() <= 0)
        {
            return;
        }
        
        Intent intent = new Intent(getActivity(), MoreCountryActivity.class);
        // putParcelableArrayListExtra takes an ArrayList, so the list is copied into one; request
        // code 1024 is matched in onActivityResult.
        intent.putParcelableArrayListExtra("list", new ArrayList(countries));
        startForResult(1024, intent);
    }
    
    /** 当国家被选中 */
    private void selectCountry(CountryConfig.Country country)
    {
        // True only for the first selection on this page instance, so the prefix margin below is
        // set once.
        boolean first = selectedCountry == null;
        
        selectedCountry = country;
        countryView.setText(country.getCountryName());
        prefixView.setText(getActivity().getString(R.string.mena_accountkit_account_sms_prefix_format, selectedCountry.getSmsPrefix()));
        if (first)
        {
            // 更新前缀与手机号之间的距离
            LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams)prefixView.getLayoutParams();
            android.support.v4.view.MarginLayoutParamsCompat.setMarginStart(layoutParams, DisplayUtils.dpToPx(prefixView.getContext(), 8.0F));
            prefixView.setLayoutParams(layoutParams);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker started with 1024 changes the selection; the
        // chosen country comes from the country extra.
        if (requestCode == 1024 &&
            resultCode == Activity.RESULT_OK)
        {
            selectCountry((CountryConfig.Country)data.getParcelableExtra("country"));
        }
    }
    
    /**
     * Ends the whole flow with error code -2000 and an empty message after popping to the root.
     */
    private void finishWithError()
    {
        handler.removeCallbacks(countdownTask);
        popToRoot(null);
        listener.onError(this, -2000, "");
    }
    
    @Override
    protected void onViewCreated(Activity activity, View bodyView)
    {
        super.onViewCreated(activity, bodyView);
        if (!TextUtils.isEmpty(verifyToken))
        {
            titleView.setText(getActivity().getString(R.string.mena_accountkit_account_modify_mobile_title));
        }
        else
        {
            titleView.setText(getActivity().getString(R.string.mena_accountkit_account_bind_mobile_title));
        }
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!TextUtils.isEmpty(verifyToken))
                {
                    handler.removeCallbacks(countdownTask);
                    popView(null);
                }
                else
                {
                    finishWithError();
                }
            }
        });
        // Close always ends the flow with an error, whichever title is shown.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithError();
            }
        });
    }
}
