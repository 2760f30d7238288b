/*
 * Collects a phone number with a country, or a social sign-in, to add to the current account. The
 * country list is fetched only on demand: the first tap on the country view loads it through
 * AccountKit.getCountryList, preselects the device's country and then opens MoreCountryActivity,
 * whose choice comes back under request code 1024. Submitting checks the country, number and
 * password. Depending on the country's sendAllowed flag, it then either hands them to
 * SupplementVerifyPage for SMS verification or signs in directly. Facebook and Google logins run
 * through LoginProvider objects that receive this page's activity results, and success on any path
 * ends the flow with notifySuccess.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MarginLayoutParamsCompat;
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
import com.sytavik.accountkit.internal.thirdparty.LoginFactory;
import com.sytavik.accountkit.internal.thirdparty.LoginProvider;
import com.sytavik.accountkit.internal.thirdparty.ThirdPartyLoginFactory;
import com.sytavik.accountkit.internal.util.DeviceIdentity;
import com.welretra.radella.helper.DisplayUtils;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ThirdPartyLoginPage extends SupplementBasePage {

    private TextView countryView;
    private EditText mobileInput;
    private EditText passwordInput;
    private Button okButton;
    private Button facebookButton;
    private Button googleButton;
    public boolean skipVerify = false;
    private TextView prefixView;
    /**
     * Null until the first successful country fetch; showCountryPicker does nothing while it is
     * null or empty.
     */
    private List<CountryConfig.Country> countries;
    private View portCountryLayout;
    private View landCountryLayout;
    /**
     * Null until a country is chosen. submitPhone will not continue while it is null, and
     * setCountry adds the prefix margin the first time it is set.
     */
    private CountryConfig.Country selectedCountry;
    private Cancelable<CountryConfig> countryRequest;
    private Cancelable<Nothing> registerRequest;


    private LoginFactory loginFactory = ThirdPartyLoginFactory.getInstance();
    private LoginProvider facebookLogin = loginFactory.facebook();
    private LoginProvider googleLogin = loginFactory.google();

    public ThirdPartyLoginPage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1024 is the request code that showCountryPicker uses; only an OK result carries the
        // chosen country in the "country" extra.
        if (requestCode == 1024
                && resultCode == Activity.RESULT_OK) {
            setCountry(data.<CountryConfig.Country>getParcelableExtra("country"));
        }
    }

    private void setCountry(CountryConfig.Country country) {
        // Read before the assignment, so it is true only for the first country set on this page.
        boolean first = this.selectedCountry == null;
        this.selectedCountry = country;
        countryView.setText(country.getCountryName());
        prefixView.setText(getActivity().getString(R.string.mena_accountkit_account_sms_prefix_format, selectedCountry.getSmsPrefix()));
        // The 8 dp start margin is added once, when the prefix first gets a value; later changes
        // only update the two texts.
        if (first) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) prefixView.getLayoutParams();
            MarginLayoutParamsCompat.setMarginStart(lp,
                    DisplayUtils.dpToPx(prefixView.getContext(), 8.0F));
            prefixView.setLayoutParams(lp);
        }
    }

    /**
     * Fetches the country list and then runs next on success. A null config counts as a failure:
     * only the message is toasted and next is skipped. Exceptions from next are caught and printed
     * so they do not escape the callback.
     */
    private void requestThen(final Callable<Nothing> next) {
        if (countryRequest != null) {
            countryRequest.cancel();
        }
        setLoading(true);
        countryRequest = AccountKit.getCountryList(new Callback<CountryConfig>() {
            @Override
            public void onResult(int code, String message, CountryConfig config) {
                setLoading(false);
                if (config != null) {
                    onCountriesLoaded(config);
                    if (next != null) {
                        try {
                            next.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    private void onCountriesLoaded(CountryConfig config) {
        countries = config.countries;
        // Once the list is loaded, tapping the country view opens the picker directly. This
        // replaces the fetch-first listener set in bindCountryView.
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });
        selectDefaultCountry();
    }

    private void selectDefaultCountry() {
        // If the device reports no country code, nothing is preselected and the user must pick a
        // country. Otherwise the first entry with an equal country code is selected; if none
        // matches, the selection stays as it was.
        String code = DeviceIdentity.getCountry(getActivity());
        if (TextUtils.isEmpty(code)) {
            return;
        }
        for (CountryConfig.Country country : countries) {
            if (code.equals(country.getCountryCode())) {
                setCountry(country);
                break;
            }
        }
    }

    private void showCountryPicker() {
        // The picker receives a copy of the list as a parcelable extra and returns its choice to
        // onActivityResult under code 1024.
        if (countries != null && countries.size() > 0) {
            Intent intent = new Intent(getActivity(), MoreCountryActivity.class);
            intent.putParcelableArrayListExtra("list", new ArrayList<>(countries));
            startForResult(1024, intent);
        }
    }

    private void bindCountryView(View contentView) {
        portCountryLayout = contentView.findViewById(R.id.country_port);
        landCountryLayout = contentView.findViewById(R.id.country_land);
        // An orientation value of 1 selects the country_port layout and any other value the
        // landscape one; countryView points at the text view inside whichever layout is visible.
        if (this.getLastOrientation() == 1) {
            countryView = (TextView) contentView.findViewById(R.id.country);
            portCountryLayout.setVisibility(View.VISIBLE);
            landCountryLayout.setVisibility(View.GONE);
        } else {
            countryView = (TextView) contentView.findViewById(R.id.country_land_tv);
            portCountryLayout.setVisibility(View.GONE);
            landCountryLayout.setVisibility(View.VISIBLE);
        }
        // the country list is loaded before the picker is opened
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap fetches the list again until onCountriesLoaded replaces this listener.
                // A failed fetch leaves this listener in place, so the next tap tries again.
                requestThen(new Callable<Nothing>() {
                    @Override
                    public Nothing call() {
                        showCountryPicker();
                        return Nothing.VALUE;
                    }
                });
            }
        });
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_supplement_input, null);
    }

    @Override
    protected void onBodyCreated(View contentView) {
        super.onBodyCreated(contentView);
        prefixView = (TextView) contentView.findViewById(R.id.mobile_prefix);
        prefixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prefix opens the picker directly, so a tap on it does nothing before the
                // country list has loaded.
                showCountryPicker();
            }
        });
        mobileInput = (EditText) contentView.findViewById(R.id.mobile);
        okButton = (Button) contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhone();
            }
        });

        passwordInput = (EditText) contentView.findViewById(R.id.password);

        facebookButton = (Button) contentView.findViewById(R.id.facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });
        googleButton = (Button) contentView.findViewById(R.id.google);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithGoogle();
            }
        });
        // Both providers are started with the content view as soon as the body exists. The casts
        // require the hosting activity to be a FragmentActivity; otherwise a ClassCastException is
        // thrown here.
        facebookLogin.startLogin((FragmentActivity) getActivity(), contentView);
        googleLogin.startLogin((FragmentActivity) getActivity(), contentView);
    }

    @Override
    protected void onShow(boolean fromBack, Bundle param) {
        super.onShow(fromBack, param);
        // The country view is bound only when onShow reports fromBack, and setCountry and the
        // country taps both use it.
        if (fromBack) {
            View contentView = getContentView();
            bindCountryView(contentView);
        }
    }

    private void loginWithFacebook() {
        // The tap only registers this callback on the provider, which reports back through it.
        // Code 0 passes the returned map on for verification. -2000, the code the base pages use
        // for a cancelled flow, is ignored without a toast, and any other code shows the message.
        facebookLogin.setCallback(new Callback<Map<String, Object>>() {
            @Override
            public void onResult(int code, String message, Map<String, Object> in) {
                if (code == 0) {
                    verifyFacebook(in);
                } else if (code != -2000) {
                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    private void verifyFacebook(Map<String, Object> in) {
        setLoading(true);
        // The provider's map is sent through loginWithExtraParams, while the Google path uses
        // loginWithParams.
        AccountKit.loginWithExtraParams(account, in, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing in) {
                setLoading(false);
                if (code == 0) {
                    notifySuccess();
                } else {
                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    private void loginWithGoogle() {
        // Same handling as the Facebook callback: success verifies, -2000 stays silent and any
        // other code shows a toast.
        googleLogin.setCallback(new Callback<Map<String, Object>>() {
            @Override
            public void onResult(int code, String message, Map<String, Object> in) {
                if (code == 0) {
                    verifyGoogle(in);
                } else if (code != -2000) {
                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    private void verifyGoogle(Map<String, Object> in) {
        setLoading(true);
        // Success ends the flow; a failure only shows the message and keeps the page open for
        // another attempt.
        AccountKit.loginWithParams(account, in, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing in) {
                setLoading(false);
                if (code == 0) {
                    notifySuccess();
                } else {
                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Google is asked first, then Facebook. The first provider that returns true consumes the
        // result, and the base class never sees it.
        if (googleLogin.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (facebookLogin.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);
        // Back is hidden and close is shown, so leaving this screen ends the flow with an error
        // instead of popping to an earlier page.
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyError();
            }
        });
    }

    @Override
    public boolean handlesBack() {
        // The back key is reported as consumed once the error has been sent.
        notifyError();
        return true;
    }

    /**
     * The password goes to the verify page as its token, together with this page's listener and
     * account, and replaceWith puts that page in this one's place.
     */
    private void openVerifyCode(CountryConfig.Country country, String phoneNumber, String password) {
        SupplementVerifyPage page = new SupplementVerifyPage(getManager());
        page.setListener(getListener());
        page.country = country;
        page.phoneNumber = phoneNumber;
        page.token = password;
        page.account = account;
        replaceWith(page, null);
    }

    private void submitPhone() {
        // Checks run in a fixed order, country, then number, then password, and the first that
        // fails shows its hint and stops. Number and password are trimmed, so input made only of
        // whitespace counts as empty.
        if (selectedCountry == null) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return;
        }
        String phone = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_pass);
            return;
        }

        // Countries with sendAllowed go through SMS verification; the others sign in at once with
        // the password.
        if (selectedCountry.sendAllowed){
            openVerifyCode(selectedCountry, phone, password);
        } else {
            signInWithPassword(selectedCountry, phone, password);
        }
    }

    private void cancelPendingLogin() {
        if (registerRequest != null) {
            registerRequest.cancel();
            registerRequest = null;
        }
    }

    private void signInWithPassword(CountryConfig.Country country, String phone, String password) {
        // Any earlier sign-in request is cancelled first, so only one is held at a time.
        cancelPendingLogin();
        setLoading(true);

        // This is the same call the verify page makes, here with an empty code and the password as
        // the token.
        registerRequest = AccountKit.loginByToken(account, country.countryCode, phone, "", password, new Callback<Nothing>() {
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
}
