/*
 * Registration page for a phone number and password. On show it binds the country selector for the
 * current orientation, preselects the country that matches the device, and focuses the phone field
 * with the keyboard open. Register checks the phone, the password (at least 6 characters) and the
 * country. For countries whose sendAllowed is false it calls AccountKit.mobileRegister directly;
 * otherwise it first looks the phone up with AccountKit.lookupUser and acts on the error code.
 * Country choice goes through MoreCountryActivity under request code 1024, and the result comes
 * back in onActivityResult. The tip text opens a HelpPage in place of this page.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MarginLayoutParamsCompat;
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
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.CountryConfig.Country;
import com.sytavik.accountkit.internal.request.UserInfo;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.internal.util.DeviceIdentity;
import com.welretra.radella.helper.DisplayUtils;
import com.sytavik.accountkit.internal.util.KeyboardUtil;
import com.sytavik.accountkit.ui.ViewController;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class RegisterPage extends PhoneBasePage {

    /**
     * Must be set before the page is shown: selectCountryFromLocale iterates it with no null check
     * whenever the device country is non-empty.
     */
    public List<Country> countries;
    /**
     * Must be non-null when the body is built, because String.replace rejects a null replacement.
     * It is also passed to HelpPage as its url.
     */
    public String countryCode;
    private TextView countryView;
    private TextView prefixView;
    private TextView tipView;
    private EditText phoneInput;
    private EditText passwordInput;
    private Button registerButton;
    /**
     * Only one of the portrait and landscape country layouts is visible at a time; bindCountryView
     * picks which one.
     */
    private View portCountryLayout;
    private View landCountryLayout;
    private Cancelable<Nothing> registerCall;
    /**
     * Stays null until a country is chosen. Submit refuses to go on without one, and
     * setSelectedCountry uses the null to detect the first choice.
     */
    private Country selectedCountry;
    private Cancelable<UserInfo> checkCall;

    public RegisterPage(ViewControllerManager callback) {
        super(callback);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_register, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRegister();
        // Both the register call and the lookup are cancelled, so no callback touches the page
        // after it is destroyed.
        if (checkCall != null) {
            checkCall.cancel();
            checkCall = null;
        }
    }

    @Override
    protected void onBodyCreated(View bodyView) {
        super.onBodyCreated(bodyView);
        passwordInput = (EditText) bodyView.findViewById(R.id.password);
        phoneInput = (EditText) bodyView.findViewById(R.id.mobile);
        registerButton = (Button) bodyView.findViewById(R.id.register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
        prefixView = (TextView) bodyView.findViewById(R.id.mobile_prefix);
        prefixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });

        // The tip is built once here, so changing countryCode later does not change its text.
        bindRegisterTip(bodyView);
    }

    @Override
    protected void onShow(boolean show, Bundle arguments) {
        super.onShow(show, arguments);
        if (show) {
            // Runs on every show because the orientation may have changed; it also resets
            // countryView before any country is set.
            bindCountryView(getContentView());
            // Also runs on every show, so if the device country is in the list it is selected
            // again on each show.
            selectCountryFromLocale();
            phoneInput.requestFocus();
            KeyboardUtil.showKeyboard(phoneInput);
        }

    }

    private void bindRegisterTip(View view) {
        tipView = (TextView) view.findViewById(R.id.register_tip);
        String tip = getActivity().getString(
                R.string.mena_accountkit_account_register_tip).replace("place_holder", countryCode);
        // API 24 and later need an explicit mode for fromHtml; older versions use the one-argument
        // form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tipView.setText(Html.fromHtml(tip, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tipView.setText(Html.fromHtml(tip));
        }
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
    }

    private void openHelp() {
        HelpPage page = new HelpPage(getManager());
        page.titleResId = R.string.mena_accountkit_account_register_help;
        page.url = countryCode;
        // The help page reports to the same listener and replaces this page instead of stacking on
        // top of it.
        page.setListener(getListener());
        replaceWith(page, null);
    }

    private void bindCountryView(View root) {
        landCountryLayout = root.findViewById(R.id.country_land_layout);
        portCountryLayout = root.findViewById(R.id.country_port);
        // Only portrait uses the portrait field; any other orientation value falls to the
        // landscape layout.
        if (getLastOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            countryView = (TextView) root.findViewById(R.id.country);
            landCountryLayout.setVisibility(View.GONE);
            portCountryLayout.setVisibility(View.VISIBLE);
        } else {
            countryView = (TextView) root.findViewById(R.id.country_land);
            landCountryLayout.setVisibility(View.VISIBLE);
            portCountryLayout.setVisibility(View.GONE);
        }
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });
    }

    private void submitRegister() {
        // Checks run in order (phone, password, length, country), and the first one that fails
        // shows its toast and stops.
        String phone = phoneInput.getText().toString().trim();
        if(TextUtils.isEmpty(phone)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastHelper
                    .showToast(getActivity(), R.string.mena_accountkit_account_login_hint_pass);
            return;
        }
        // Same rule as the password change: after trimming, "12345" is rejected and "123456"
        // passes.
        if (password.length() < 6) {
            ToastHelper.showToast(getActivity(),
                    R.string.mena_accountkit_account_login_hint_min_pass);
            return;
        }
        if(selectedCountry == null) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return;
        }
        // Countries with sendAllowed false register straight away; those with it true check the
        // number first.
        if (!selectedCountry.sendAllowed) {
            requestRegister(selectedCountry.getCountryCode(), phone, password);
        } else {
            checkPhone(selectedCountry.getCountryCode(), phone, password);
        }
    }

    private void cancelRegister() {
        if (registerCall != null) {
            registerCall.cancel();
            registerCall = null;
        }
    }

    private void requestRegister(String code, String phone, String password) {
        cancelRegister();
        setLoading(true);
        // The request is cancelled first and then stored, so only the newest registration reports
        // back.
        registerCall = AccountKit.mobileRegister(code, phone, "", password, new Callback<Nothing>() {
            @Override
            public void onResult(int error, String msg, Nothing data) {
                setLoading(false);
                if(error != 0) {
                    showError(error, msg);
                } else {
                    notifySuccess();
                }
            }
        });
    }

    private void showError(int code, String msg) {
        // Shows only the returned message; the code is not part of the toast.
        ToastHelper.showToast(getActivity(), msg);
    }

    private void checkPhone(final String code, final String phone, final String password) {
        // A lookup still running is cancelled, so only the newest answer changes the page.
        Cancelable<UserInfo> oldCall = checkCall;
        if(oldCall != null) {
            oldCall.cancel();
        }
        setLoading(true);
        checkCall = AccountKit.lookupUser(code, phone, new Callback<UserInfo>() {
            @Override
            public void onResult(int error, String msg, UserInfo data) {
                setLoading(false);
                // Error 15002 leads to the code-input login page; -1 shows the returned message;
                // any other result, including 0, shows the number-already-exists hint.
                if(error == 15002) {
                    showPhoneLogin(code, phone, password);
                } else if(error == -1) {
                    ToastHelper.showToast(getActivity(), msg);
                } else {
                    ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_exist);
                }
            }
        });
    }

    private void showPhoneLogin(String code, String phone, String password) {
        MobileLoginCodeInputPage page = new MobileLoginCodeInputPage(getManager());
        // Any error from the pushed page is reported as -2000 with the login-cancel text; its
        // success becomes this page's success.
        page.setListener(new SupplementListener() {

            @Override
            public void onError(ViewController currentPage, int errorCode,
                                String message) {
                notifyError(-2000,
                        getActivity().getString(R.string.mena_accountkit_login_cancel));
            }

            @Override
            public void onSuccess(ViewController currentPage) {
                notifySuccess();
            }
        });
        page.mode = 1;
        page.countryCode = code;
        page.phoneNumber = phone;
        // The password is carried to the pushed page in its requestId field.
        page.requestId = password;
        pushOver(page, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1024 matches the request code used in openCountryPicker, and only RESULT_OK replaces the
        // current country.
        if (requestCode == 1024) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, data is expected to carry a "country" extra; a null country
                // would fail in setSelectedCountry.
                Country country = (Country) data.getParcelableExtra("country");
                setSelectedCountry(country);
            }
        }
    }

    private void selectCountryFromLocale() {
        // With no device country the current selection is kept; otherwise the first exact,
        // case-sensitive code match is used.
        String isoCode = DeviceIdentity.getCountry(getActivity());
        if (TextUtils.isEmpty(isoCode)) {
            return;
        }
        for (Country c : countries) {
            if (isoCode.equals(c.getCountryCode())) {
                setSelectedCountry(c);
                break;
            }
        }
    }

    private void setSelectedCountry(Country country) {
        // Taken before the assignment. country must be non-null.
        boolean isFirstTime = selectedCountry == null;
        selectedCountry = country;
        // countryView must already be bound by bindCountryView, which onShow runs before any
        // selection.
        countryView.setText(selectedCountry.getCountryName());
        prefixView.setText(getActivity()
                .getString(R.string.mena_accountkit_account_sms_prefix_format,
                        selectedCountry.getSmsPrefix()));
        if (isFirstTime) {
            // the prefix margin is set in code once, on the first selection
            LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) prefixView.getLayoutParams();
            // 8 dp is converted to pixels, and a start margin follows the layout direction in
            // right-to-left locales.
            MarginLayoutParamsCompat.setMarginStart(parms, DisplayUtils.dpToPx(prefixView.getContext(), 8.0F));
            prefixView.setLayoutParams(parms);
        }
    }

    private void openCountryPicker() {
        // With no countries, the picker is not opened.
        if (countries == null || countries.size() <= 0) {
            return;
        }
        Intent intent = new Intent(getActivity(),
                MoreCountryActivity.class);
        // Copied into an ArrayList because putParcelableArrayListExtra accepts only that type.
        intent.putParcelableArrayListExtra("list", new ArrayList<>(countries));
        startForResult(1024, intent);
    }
}
