/*
 * Collects a country and a phone number, looks up the account and opens ForgetChooseType with the
 * result. When shown with next true, it binds the portrait or landscape country field and
 * preselects the country in countryList that matches the device's ISO code. Tapping the country
 * field or the prefix opens MoreCountryActivity, whose choice comes back through onActivityResult
 * under request code 1024. OK checks that a country is chosen and the number is non-empty, then
 * starts a lookup that replaces any earlier one. A tip link leads to ForgetOnlyInputMobile, and
 * tipText is carried to whichever page comes next.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.accountkit.MoreCountryActivity;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.CountryConfig;
import com.sytavik.accountkit.internal.request.UserInfo;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.internal.util.DeviceIdentity;
import com.welretra.radella.helper.DisplayUtils;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ForgetInputMobile extends ForgetPage {
    /**
     * Supplied by the caller. When it is null, no default country is chosen; when it is null or
     * empty, the picker does not open.
     */
    public List<CountryConfig.Country> countryList;
    private TextView countryView;
    private View landLayout;
    private View portLayout;
    private Button okButton;
    private TextView prefixView;
    private EditText phoneEdit;
    public String tipText;
    /**
     * Stays null until restoreCountry or the picker sets it. onOkClick refuses to proceed while it
     * is null, and selectCountry uses null to detect the first selection.
     */
    private CountryConfig.Country selectedCountry;
    private Cancelable<UserInfo> lookupRequest;

    public ForgetInputMobile(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1024 matches the request code used by openCountryList; cancelled results and other codes
        // leave the selection unchanged.
        if (requestCode == 1024 &&
                resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen country as a Parcelable extra named country.
            selectCountry((CountryConfig.Country)data.getParcelableExtra("country"));
        }
    }

    /**
     * Looks up the account by the selected country's code and the typed number. Any earlier lookup
     * is cancelled first, so only the latest result leads to goNext.
     */
    private void requestCountryCode(final String phone) {
        Cancelable<UserInfo> old = lookupRequest;
        if (old != null) {
            old.cancel();
        }

        setLoading(true);
        lookupRequest = AccountKit.lookupUser(selectedCountry.getCountryCode(), phone, new Callback<UserInfo>() {
            @Override public void onResult(final int errorCode, final String errorMsg, final UserInfo accountResponse) {
                onLookupResult(errorCode, errorMsg, accountResponse);
            }

            private void onLookupResult(final int errorCode,
                    final String errorMsg,
                    final UserInfo accountResponse) {
                setLoading(false);
                // A non-zero code shows the server message as a toast and leaves the user on this
                // page.
                if (errorCode != 0) {
                    showError(errorCode, errorMsg);
                    return;
                }

                goNext(accountResponse, phone);
            }
        });
    }

    private void showError(final int errorCode, final String errorMsg) {
        ToastHelper.showToast(getActivity(), errorMsg);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Cancelable<UserInfo> old = lookupRequest;
        if (old != null) {
            old.cancel();
        }
    }

    private void selectCountry(CountryConfig.Country country) {
        // Captured before the field is overwritten, so the margin change below runs on the first
        // selection only.
        boolean init = (selectedCountry == null);

        selectedCountry = country;
        countryView.setText(country.getCountryName());

        prefixView.setText(
                getActivity().getString(R.string.mena_accountkit_account_sms_prefix_format,
                        selectedCountry.getSmsPrefix()));
        if (init) {
            // Adjust the prefix layout params the first time a country is set.
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) prefixView.getLayoutParams();
            // A start margin follows layout direction, so it lands on the correct side in
            // right-to-left layouts; 8dp is 24px at 3x density.
            android.support.v4.view.MarginLayoutParamsCompat.setMarginStart(lp, DisplayUtils.dpToPx(prefixView.getContext(), 8.0F));
            prefixView.setLayoutParams(lp);
        }
    }

    private void openCountryList() {
        List<CountryConfig.Country> list = countryList;
        if (list == null || list.size() <= 0) {
            return;
        }

        Intent intent = new Intent(getActivity(), MoreCountryActivity.class);
        // Copied into an ArrayList because putParcelableArrayListExtra takes that type.
        intent.putParcelableArrayListExtra("list", new ArrayList<CountryConfig.Country>(countryList));
        startForResult(1024, intent);
    }

    private void bindCountryView(final View body) {
        landLayout = body.findViewById(R.id.country_land_layout);
        portLayout = body.findViewById(R.id.country_port);
        // The last known orientation picks which of the two country fields becomes countryView;
        // the other layout is hidden.
        int orientation = getLastOrientation();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            countryView = (TextView) body.findViewById(R.id.country);
            landLayout.setVisibility(View.GONE);
            portLayout.setVisibility(View.VISIBLE);
        } else {
            countryView = (TextView) body.findViewById(R.id.country_land);
            landLayout.setVisibility(View.VISIBLE);
            portLayout.setVisibility(View.GONE);
        }

        countryView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                openCountryList();
            }
        });
    }

    @Override protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_input_mobile, null);
    }

    @Override protected void onBodyCreated(View body) {
        super.onBodyCreated(body);
        prefixView = (TextView) body.findViewById(R.id.mobile_prefix);
        prefixView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                openCountryList();
            }
        });
        phoneEdit = (EditText) body.findViewById(R.id.mobile);
        okButton = (Button) body.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onOkClick();
            }
        });

        String phone = getActivity().getString(R.string.mena_accountkit_forget_country_tip);
        TextView forgetCountry = (TextView) body.findViewById(R.id.forgetCountry);
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older versions use the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            forgetCountry.setText(Html.fromHtml(phone, Html.FROM_HTML_MODE_LEGACY));
        } else {
            forgetCountry.setText(Html.fromHtml(phone));
        }
        forgetCountry.setOnClickListener(view -> {
            onTipClick(view);
        });
    }

    private void onTipClick(View view) {
        goForgetCountry();
    }

    private void restoreCountry() {
        if (countryList == null) {
            return;
        }

        // The device's country code is compared with each entry's getCountryCode and the first
        // match is selected. With no code or no match, the country stays unset.
        String isoCode = DeviceIdentity.getCountry(getActivity());
        if (TextUtils.isEmpty(isoCode)) {
            return;
        }

        for (CountryConfig.Country _country : countryList) {
            if (isoCode.equals(_country.getCountryCode())) {
                selectCountry(_country);
                break;
            }
        }

    }

    @Override protected void onShow(boolean next, Bundle extras) {
        super.onShow(next, extras);
        if (next) {
            // Order matters: bindCountryView assigns countryView, which selectCountry, called from
            // restoreCountry, writes to.
            bindCountryView(getContentView());
            restoreCountry();
        }
    }

    private void onOkClick() {
        if (selectedCountry == null) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return;
        }
        // Surrounding whitespace is trimmed; a blank entry shows a hint toast instead of sending a
        // request.
        String inputPhone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(inputPhone)) {
            ToastHelper.showToast(getActivity(),
                    R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }

        requestCountryCode(inputPhone);
    }

    private void goForgetCountry() {
        ForgetOnlyInputMobile controller = new ForgetOnlyInputMobile(getManager());
        controller.setListener(getListener());
        controller.tipText = this.tipText;
        replaceWith(controller, null);
    }

    private void goNext(UserInfo accountResponse, String phone) {
        ForgetChooseType controller = new ForgetChooseType(getManager());
        controller.setListener(getListener());
        // The next page gets the trimmed number as its account label and the selected country's
        // code as countryCode.
        controller.account = phone;
        controller.tipText = this.tipText;
        controller.countryCode = selectedCountry.getCountryCode();
        controller.accountInfo = accountResponse;
        replaceWith(controller, null);
    }
}
