/*
 * Asks only for a phone number, fetches the list of countries tied to that number, and opens
 * ForgetChooseCountry with the list. OK trims the input and rejects blanks. lookupAccount cancels
 * any earlier request, shows loading until the callback runs, and continues only on a zero error
 * code with at least one country. onDestroy cancels a pending request.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.CountryConfig;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class ForgetOnlyInputMobile extends ForgetPage {
    private TextView prefixView;
    private EditText phoneEdit;
    private Button okButton;
    /**
     * Set by ForgetInputMobile and forwarded to ForgetChooseCountry's phone field.
     */
    public String tipText;
    private Cancelable<CountryConfig> lookupRequest;

    public ForgetOnlyInputMobile(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    private void lookupAccount(final String phone) {
        Cancelable<CountryConfig> old = lookupRequest;
        if (old != null) {
            old.cancel();
        }

        setLoading(true);
        lookupRequest = AccountKit.listCountriesByUsername(phone,new Callback<CountryConfig>() {
            @Override public void onResult(final int errorCode,
                    final String errorMsg,
                    final CountryConfig accountResponse) {
                onLookupResult(errorCode, errorMsg, accountResponse);
            }

            private void onLookupResult(final int errorCode,
                    final String errorMsg,
                    final CountryConfig countryListResponse) {
                setLoading(false);
                // A non-zero code shows the server message and keeps the user here to edit the
                // number.
                if (errorCode != 0) {
                    showError(errorCode, errorMsg);
                    return;
                }

                // A successful reply with no countries is shown as the not-exist message.
                // Integer.MIN_VALUE only fills the code parameter, since showError displays just
                // the message.
                if (countryListResponse.countries.size() <= 0) {
                    showError(Integer.MIN_VALUE,
                            getActivity().getString(R.string.mena_accountkit_phone_number_not_exist));
                    return;
                }

                goNext(countryListResponse, phone);
            }
        });
    }

    private void showError(final int errorCode, final String errorMsg) {
        ToastHelper.showToast(getActivity(), errorMsg);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Cancelable<CountryConfig> old = lookupRequest;
        if (old != null) {
            old.cancel();
        }
    }

    @Override protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_only_input_mobile, null);
    }

    @Override protected void onBodyCreated(View body) {
        super.onBodyCreated(body);
        prefixView = (TextView) body.findViewById(R.id.mobile_prefix);
        phoneEdit = (EditText) body.findViewById(R.id.mobile);
        okButton = (Button) body.findViewById(R.id.ok);
        okButton.setOnClickListener(view -> {
            onOkClicked(view);
        });
    }

    private void onOkClicked(View view) {
        submitPhone();
    }

    @Override protected void onShow(boolean next, Bundle extras) {
        super.onShow(next, extras);
    }

    private void submitPhone() {
        String inputPhone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(inputPhone)) {
            ToastHelper.showToast(getActivity(),
                    R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }

        lookupAccount(inputPhone);
    }

    private void goNext(CountryConfig countryListResponse, String phone) {
        ForgetChooseCountry controller = new ForgetChooseCountry(getManager());
        controller.setListener(getListener());
        // The typed number goes into countryCode and tipText into phone; ForgetChooseCountry reads
        // them under those names.
        controller.countryCode = phone;
        controller.phone = this.tipText;
        controller.countryListResponse = countryListResponse;
        replaceWith(controller, null);
    }

}
