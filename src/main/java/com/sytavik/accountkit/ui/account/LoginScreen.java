/*
 * Drives the account login screen: it inflates the layout, binds its views, and offers several
 * routes to sign in. These are saved accounts, typed phone and password, guest, registration,
 * password reset, and Facebook or Google through LoginProvider objects. On first show it loads
 * saved accounts and fills the form from the first one. The country list is cached in loginResult
 * and fetched on demand through runWithRetry before any step that needs it. At most one
 * account-list, country-list and login request is kept at a time; starting a new one cancels the
 * old, and onDestroy cancels all three. Results reach the hosting listener through notifySuccess
 * or notifyError.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.ViewCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.accountkit.MoreAccountActivity;
import com.sytavik.accountkit.MoreCountryActivity;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.account.Account;
import com.sytavik.accountkit.internal.request.CountryConfig;
import com.sytavik.accountkit.internal.request.CountryConfig.Country;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.thirdparty.LoginFactory;
import com.sytavik.accountkit.internal.thirdparty.LoginProvider;
import com.sytavik.accountkit.internal.thirdparty.ThirdPartyLoginFactory;
import com.sytavik.accountkit.internal.util.DeviceIdentity;
import com.sytavik.accountkit.ui.ViewController;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoginScreen extends ListenerPage {

    /**
     * Request codes that onActivityResult uses to tell the country picker's result from the
     * account picker's.
     */
    private static final int REQ_COUNTRY = 1024;
    private static final int REQ_ACCOUNTS = 1025;
    /**
     * Reported to the listener whenever the user leaves the screen or a sub-page is cancelled;
     * also compared against Facebook and Google results so a user cancel shows no toast.
     */
    private static final int ERROR_CANCELED = -2000;
    /**
     * Server error from mobileLogin that sends the user to the code-input page instead of showing
     * a toast.
     */
    private static final int ERR_LOGIN_NOT_REGISTERED = 4004;
    /**
     * Error from autoLogin after which the saved sign and placeholder password of that account are
     * cleared.
     */
    private static final int ERR_LOGIN_MATCH_FAILED = 9002;

    public LoginScreen(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected void onBodyCreated(View view) {
        super.onBodyCreated(view);
        bindViews(view);
    }

    @Override
    protected View createContent(Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();
        return inflater.inflate(R.layout.mena_accountkit_login, null);
    }

    @Override
    public boolean handlesBack() {
        notifyError(ERROR_CANCELED, "");
        return true;
    }

    @Override
    protected void onViewCreated(Activity context, View view) {
        super.onViewCreated(context, view);
        setupHeader(view);
        updateLayout();
    }

    /**
     * Lays out the country field, separator and forget button for the last seen orientation,
     * animating the change on KitKat and later.
     */
    private void updateLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(rootLayout);
        }
        ViewGroup.LayoutParams smsParams = countryText.getLayoutParams();
        int smsWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_country_port_width);
        int countryWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_country_land_width);
        // In portrait the country field shows only the SMS prefix, so it uses the narrower
        // portrait width and the separator is hidden.
        if (getLastOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            smsParams.width = smsWidth;
            countryText.setLayoutParams(smsParams);
            separatorView.setVisibility(View.GONE);
        } else {
            smsParams.width = countryWidth;
            countryText.setLayoutParams(smsParams);
            ConstraintLayout.LayoutParams sparam = (ConstraintLayout.LayoutParams) separatorView.getLayoutParams();
            // In landscape the separator's end margin equals the country field width, so it sits
            // just before that field.
            sparam.setMarginEnd(smsParams.width);
            separatorView.setLayoutParams(sparam);
            separatorView.setVisibility(View.VISIBLE);
        }

        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        // Portrait puts the forget button under the view with id mobile; landscape drops it beside
        // that view, bottom-aligned and as wide as the country field.
        if (getLastOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            set.clear(R.id.forget, ConstraintSet.BOTTOM);
            set.constrainWidth(R.id.forget, ViewGroup.LayoutParams.WRAP_CONTENT);
            set.connect(R.id.forget, ConstraintSet.TOP, R.id.mobile, ConstraintSet.BOTTOM);
            set.connect(R.id.forget, ConstraintSet.END, R.id.mobile, ConstraintSet.END);
        } else {
            set.constrainWidth(R.id.forget, countryWidth);
            set.clear(R.id.forget, ConstraintSet.TOP);
            set.connect(R.id.forget, ConstraintSet.BOTTOM, R.id.mobile, ConstraintSet.BOTTOM);
            set.connect(R.id.forget, ConstraintSet.END, R.id.mobile, ConstraintSet.END);
        }
        set.applyTo(rootLayout);

        // The two inputs and the country text follow the window's layout direction so RTL locales
        // lay them out correctly.
        ViewCompat.setLayoutDirection(accountNameInput, getActivity().getWindow().getDecorView().getLayoutDirection());
        ViewCompat.setLayoutDirection(countryText, getActivity().getWindow().getDecorView().getLayoutDirection());
        ViewCompat.setLayoutDirection(passwordInput, getActivity().getWindow().getDecorView().getLayoutDirection());
    }

    @Override
    protected void onShow(boolean first, Bundle arguments) {
        super.onShow(first, arguments);
        // Accounts are loaded only on the first show, so returning from a pushed page keeps the
        // current selection and typed text.
        if (first) {
            loadAccounts();
        }
    }

    /**
     * Clears the account state, then asks AccountKit for saved accounts; with at least one the
     * form is filled from it, otherwise the device country is used.
     */
    private void loadAccounts() {
        resetAccounts();
        accountListTask = AccountKit.loadAccounts(new Callback<List<Account>>() {
            @Override
            public void onResult(int error, String extra, List<Account> result) {
                List<Account> accounts = result;
                if (accounts.size() > 0) {
                    onAccountsLoaded(accounts);
                } else {
                    refreshCountry();
                }
            }
        });
    }

    /**
     * Fetches the country list and then shows the country matching the device, used when there are
     * no saved accounts.
     */
    final void refreshCountry() {
        runWithRetry(new Callable<Nothing>() {
            @Override
            public Nothing call() {
                applyStoredCountry();
                return Nothing.VALUE;
            }
        }, null);
    }

    /**
     * Does nothing unless the country list is loaded, the device reports a non-empty country code
     * and that code is found in the list.
     */
    private void applyStoredCountry() {
        if (loginResult == null) {
            return;
        }
        String countyCode = DeviceIdentity.getCountry(getActivity());
        if (TextUtils.isEmpty(countyCode)) {
            return;
        }
        Country country = loginResult.findCountry(countyCode);
        if (country == null) {
            return;
        }
        showCountry(country, false);
    }

    /**
     * Cancels any country-list request still running, shows the loading state and fetches the list
     * again. On a non-null result it is stored in loginResult before onSuccess runs, so callbacks
     * may rely on loginResult. A null result runs onFailure instead. Exceptions thrown by either
     * callable are printed and not rethrown; either callable may be null.
     */
    private void runWithRetry(final Callable<Nothing> onSuccess, final Callable<Nothing> onFailure) {
        if (pendingTask != null) {
            pendingTask.cancel();
        }
        setLoading(true);
        pendingTask = AccountKit.getCountryList(new Callback<CountryConfig>() {
            @Override
            public void onResult(int error, String extra, CountryConfig result) {
                onLoadResult(error, extra, result);
            }

            public void onLoadResult(int error, String extra, CountryConfig result) {
                setLoading(false);
                if (result != null) {
                    setLoginInfo(result);
                    if (onSuccess != null) {
                        try {
                            onSuccess.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (onFailure != null) {
                        try {
                            onFailure.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Caches the fetched country config; it stays set until the page is gone, so later actions
     * skip the fetch.
     */
    private void setLoginInfo(CountryConfig result) {
        this.loginResult = result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTasks();
    }

    /**
     * Cancels and clears every in-flight request so no callback touches views after the page is
     * destroyed.
     */
    private void cancelTasks() {
        if (accountListTask != null) {
            accountListTask.cancel();
            accountListTask = null;
        }
        if (loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    /**
     * Empties the account list and hides the expand button, which only appears once saved accounts
     * exist.
     */
    private void resetAccounts() {
        accounts = new ArrayList<>();
        selectedAccount = null;
        expandButton.setVisibility(View.GONE);
        expandButton.setOnClickListener(null);
    }

    /**
     * Builds entries from the loaded accounts, enables the picker button and selects the first
     * entry. Because selectAccount can only show a country once loginResult exists, the list is
     * fetched here when missing and the country synced afterwards.
     */
    private void onAccountsLoaded(List<Account> list) {
        buildAccounts(list);
        expandButton.setVisibility(View.VISIBLE);
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountPicker(getAccountRecords());
            }
        });
        selectAccount(accounts.get(0));

        // country list not loaded yet: load it, then show the selected account's country
        if (loginResult == null) {
            runWithRetry(new Callable<Nothing>() {
                @Override
                public Nothing call() {
                    syncCountry();
                    return Nothing.VALUE;
                }
            }, null);
        }
    }

    /**
     * Unwraps the entries back to plain Account objects in the same order, for passing to the
     * account picker.
     */
    private List<Account> getAccountRecords() {
        List<Account> list = new ArrayList<>(accounts.size());
        for (int i = 0; i < accounts.size(); i++) {
            list.add(accounts.get(i).account);
        }
        return list;
    }

    private void buildAccounts(List<Account> list) {
        accounts = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            accounts.add(AccountEntry.fromAccount(list.get(i)));
        }
    }

    /**
     * Selecting null empties both fields. Otherwise the name and the masked placeholder or empty
     * password are copied into the inputs, and the account's country is shown if the list is
     * loaded.
     */
    private void selectAccount(AccountEntry record) {
        selectedAccount = record;
        if (selectedAccount == null) {
            accountNameInput.setText("");
            passwordInput.setText("");
        } else {
            accountNameInput.setText(record.getName());
            passwordInput.setText(record.getPassword());

            syncCountry();
        }
    }

    private void syncCountry() {
        if (selectedAccount == null) {
            return;
        }
        // The country is looked up by the account's stored code; showCountry ignores a null match,
        // so an unknown code leaves the previous country displayed.
        if (loginResult != null && selectedAccount.account != null) {
            Country country = loginResult.findCountry(selectedAccount.account.getCountryCode());
            showCountry(country, false);
        }
    }

    /**
     * Matches by Account.equals and selects only the first match; an account not in the list
     * changes nothing.
     */
    private void selectRecord(Account record) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).account.equals(record)) {
                selectAccount(accounts.get(i));
                return;
            }
        }
    }

    /**
     * Removes only the first entry equal to the given account.
     */
    private void removeRecord(Account record) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).account.equals(record)) {
                accounts.remove(i);
                break;
            }
        }
    }

    // country picker
    private void openCountryPicker() {
        // With the country list cached the picker opens at once; otherwise it is fetched first,
        // and a failed fetch shows a network error toast.
        if (loginResult != null) {
            onCountryPick();
            return;
        }
        runWithRetry(new Callable<Nothing>() {
            @Override
            public Nothing call() {
                onCountryPick();
                return Nothing.VALUE;
            }
        }, new Callable<Nothing>() {
            @Override
            public Nothing call() {
                ToastHelper.showToast(getActivity(), R.string.mena_accountkit_network_error);
                return Nothing.VALUE;
            }
        });
    }

    /**
     * Passes a copy of the cached countries under "list"; the picker answers with a "country"
     * extra under REQ_COUNTRY.
     */
    private void onCountryPick() {
        Intent intent = new Intent(getActivity(), MoreCountryActivity.class);
        intent.putParcelableArrayListExtra("list", new ArrayList<>(loginResult.countries));
        startForResult(REQ_COUNTRY, intent);
    }

    /**
     * Portrait shows the country's SMS prefix through a format string, landscape its full name.
     * When clearAccount is true, a selected account is dropped and both fields are emptied, so a
     * country picked by hand is not mixed with another account's details.
     */
    private void showCountry(Country country, boolean clearAccount) {
        if (country == null) {
            return;
        }
        selectedCountry = country;
        if (getLastOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            countryText.setText(getActivity().getString(R.string.mena_accountkit_account_sms_prefix_country_format, selectedCountry.getSmsPrefix()));
        } else {
            countryText.setText(country.getCountryName());
        }

        if (clearAccount && selectedAccount != null) {
            selectAccount(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for both request codes.
        if (requestCode == REQ_COUNTRY && resultCode == Activity.RESULT_OK) {
            Country _country = data.getParcelableExtra("country");
            showCountry(_country, true);
            return;
        }
        if (requestCode == REQ_ACCOUNTS && resultCode == Activity.RESULT_OK) {
            // The account picker returns the accounts removed there under "list" and the account
            // chosen, if any, under "record".
            final List<Account> list = data.getParcelableArrayListExtra("list");
            final Account record = data.getParcelableExtra("record");
            handleAccountsResult(list, record);
            return;
        }
    }

    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google and then the Facebook provider get the result first; true tells the caller it
        // was consumed and stops the default handling.
        if (googleLogin.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (facebookLogin.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return super.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removed accounts are passed to AccountKit.saveAccounts and dropped from the local list. A
     * chosen account is then selected. With no choice, the current selection is replaced by the
     * first remaining entry, or cleared, only when it was among the removed. The expand button is
     * hidden once no entries remain.
     */
    private void handleAccountsResult(List<Account> removedAccounts, Account selectedAccount) {
        if (removedAccounts != null && removedAccounts.size() > 0) {
            AccountKit.saveAccounts(removedAccounts);

            for (int i = 0; i < removedAccounts.size(); i++) {
                removeRecord(removedAccounts.get(i));
            }
        }
        if (selectedAccount != null) { // user select new account
            selectRecord(selectedAccount);
            return;
        } else if (this.selectedAccount != null) {
            boolean selectedRemoved = false;
            for (int i = 0; i < removedAccounts.size(); i++) {
                if (this.selectedAccount.account.equals(removedAccounts.get(i))) {
                    selectedRemoved = true;
                    break;
                }
            }
            if (selectedRemoved) { // selected account has been removed
                if (accounts.size() > 0) {
                    selectAccount(accounts.get(0));
                } else {
                    selectAccount(null);
                }
            }
        }
        if (accounts.size() <= 0) {
            expandButton.setVisibility(View.GONE);
        }
    }

    /**
     * The country list is attached only when already cached; the picker is opened under
     * REQ_ACCOUNTS.
     */
    private void openAccountPicker(List<Account> list) {
        Intent intent = new Intent(getActivity(), MoreAccountActivity.class);
        intent.putParcelableArrayListExtra("list", new ArrayList<>(list));
        if (loginResult != null) {
            intent.putParcelableArrayListExtra("country_list", new ArrayList<>(loginResult.countries));
        }
        startForResult(REQ_ACCOUNTS, intent);
    }

    private void bindViews(View view) {
        rootLayout = (ConstraintLayout) view.findViewById(R.id.mena_login);

        accountNameInput = (EditText) view.findViewById(R.id.account_name);
        accountNameInput.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        // Every edit to the account name passes through filterInput, which strips whitespace as it
        // is typed or pasted.
        InputFilter ipInputFilter = (source, start, end, dest, dstart, dend) -> LoginScreen.filterInput(source, start, end, dest, dstart, dend);
        accountNameInput.setFilters(new InputFilter[] {ipInputFilter});
        expandButton = (ImageButton) view.findViewById(R.id.expand);
        countryText = (TextView) view.findViewById(R.id.country);
        countryText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        countryText.setOnClickListener(accountClickListener);

        separatorView = view.findViewById(R.id.v2);
        forgetButton = (Button) view.findViewById(R.id.forget);
        forgetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgetPassword();
            }
        });
        passwordInput = (EditText) view.findViewById(R.id.password);
        // The password starts masked, matching the show checkbox being set to checked just below;
        // checked means masked, unchecked shows plain text.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPasswordCheck = (CheckBox) view.findViewById(R.id.show);
        showPasswordCheck.setChecked(true);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });
        loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });
        guestButton = (Button) view.findViewById(R.id.guest);
        guestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onGuestClicked();
            }
        });
        registerButton = (Button) view.findViewById(R.id.regiter);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterClicked();
            }
        });
        // Both operands are literals that never match, so the guest button is always hidden and
        // loses its click listener here.
        if (!"partner".equals("game")) {// guest login is only offered in the "game" build
            guestButton.setVisibility(View.GONE);
            guestButton.setOnClickListener(null);
        }

        facebookButton = (Button) view.findViewById(R.id.facebook);
        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookClicked();
            }
        });
        googleButton = (Button) view.findViewById(R.id.google);
        googleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoogleClicked();
            }
        });

        // Both third-party providers are started with the hosting activity, which must be a
        // support FragmentActivity for these casts to succeed, and with the inflated view.
        facebookLogin.startLogin((android.support.v4.app.FragmentActivity) getActivity(), view);
        googleLogin.startLogin((android.support.v4.app.FragmentActivity) getActivity(), view);

    }

    /**
     * Copies the inserted range while skipping whitespace and space characters, for example
     * turning a pasted "555 12 34" into "5551234". An empty range returns null, which InputFilter
     * treats as keeping the source unchanged.
     */
    private static CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder b = null;
        for (int i = start; i < end; i++) {
            if (b == null) {
                b = new StringBuilder();
            }
            char c = source.charAt(i);
            if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                continue;
            }
            b.append(c);
        }
        return b != null ? b.toString() : null;
    }


    /**
     * Password reset needs the country list; it is fetched first when missing, with a network
     * error toast on failure.
     */
    private void onForgetPassword() {
        if (loginResult != null) {
            startPasswordReset();
            return;
        }
        runWithRetry(new Callable<Nothing>() {
            @Override
            public Nothing call() {
                startPasswordReset();
                return Nothing.VALUE;
            }
        }, new Callable<Nothing>() {
            @Override
            public Nothing call() {
                ToastHelper.showToast(getActivity(), R.string.mena_accountkit_network_error);
                return Nothing.VALUE;
            }
        });
    }

    /**
     * Only a cancel from the reset page is forwarded as this screen's cancel; its success callback
     * does nothing. loginResult must be non-null here, which both callers guarantee.
     */
    private void startPasswordReset() {
        ForgetInputMobile page = new ForgetInputMobile(getManager());
        page.setListener(new SupplementListener() {
            @Override
            public void onError(ViewController viewController, int error, String extra) {
                if (ERROR_CANCELED == error) {
                    notifyError(ERROR_CANCELED, getActivity().getString(R.string.mena_accountkit_login_cancel));
                }
            }

            @Override
            public void onSuccess(ViewController viewController) {

            }
        });
        page.countryList = loginResult.countries;
        page.tipText = loginResult.helpUrl;
        pushOver(page, null);
    }


    /**
     * Both fields are trimmed and must be non-empty. The selected entry is reused when its name
     * matches what was typed, otherwise the list is searched by name. An unknown name logs in with
     * the typed values and the chosen country. An unchanged placeholder password on an entry with
     * a saved sign uses automatic login. Any other password logs in with that entry's country. For
     * example, a selected saved account showing "********" and left untouched goes to
     * loginWithAccount.
     */
    private void onLoginClicked() {
        String accountName = accountNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(accountName)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_phonereg_hint_phone);
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_pass);
            return;
        }

        AccountEntry record;
        if (this.selectedAccount != null && this.selectedAccount.matchesName(accountName)) {
            record = this.selectedAccount;
        } else {
            record = findAccount(accountName);
        }
        if (record == null) {
            loginWithInput(accountName, password);
            return;
        }
        if (record.checkPassword(password)) {
            loginWithAccount(record);
            return;
        }
        loginWithRecord(record.account, password);
    }

    /**
     * The account's own country code wins; only when it is empty must a country be picked on
     * screen, otherwise a hint toast stops the login.
     */
    private void loginWithRecord(Account record, String password) {
        String countryCode = record.getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            if (selectedCountry == null || TextUtils.isEmpty(selectedCountry.getCountryCode())) {
                ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
                return;
            }
            countryCode = selectedCountry.getCountryCode();
        }
        startLogin(countryCode, record.getName(), password);
    }

    private void loginWithInput(String accountName, String password) {
        if (selectedCountry == null || TextUtils.isEmpty(selectedCountry.getCountryCode())) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_country_hint);
            return;
        }
        startLogin(selectedCountry.getCountryCode(), accountName, password);
    }

    /**
     * Cancels a pending login, then calls mobileLogin with an empty third argument. A
     * not-registered error opens the code-input page with the same values instead of a toast;
     * other errors toast and success notifies the listener through BaseCallback.
     */
    private void startLogin(final String countryCode, final String name, final String password) {
        if (loginTask != null) {
            loginTask.cancel();
        }
        setLoading(true);
        loginTask = AccountKit.mobileLogin(countryCode, name, "", password, new BaseCallback() {
            @Override
            protected void beforeResult() {
                super.beforeResult();
                setLoading(false);
            }

            @Override
            protected boolean handleFailure(int error, String extra) {
                if (ERR_LOGIN_NOT_REGISTERED == error) {
                    startPhoneLogin(countryCode, name, password);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The code-input page's outcome is forwarded: any error becomes this screen's cancel, success
     * becomes this screen's success.
     */
    private void startPhoneLogin(String countryCode, String name, String password) {
        MobileLoginCodeInputPage page = new MobileLoginCodeInputPage(getManager());
        page.setListener(new SupplementListener() {
            @Override
            public void onError(ViewController viewController, int error, String extra) {
                notifyError(ERROR_CANCELED, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }

            @Override
            public void onSuccess(ViewController viewController) {
                notifySuccess();
            }
        });
        page.countryCode = countryCode;
        page.phoneNumber = name;
        page.requestId = password;
        pushOver(page, null);
    }

    /**
     * Automatic login with the saved account. A match-failed error clears its saved credentials,
     * yet still returns false so the error toast is shown too.
     */
    private void loginWithAccount(final AccountEntry record) {
        if (loginTask != null) {
            loginTask.cancel();
        }
        setLoading(true);
        loginTask = AccountKit.autoLogin(record.account, new BaseCallback() {
            @Override
            protected void beforeResult() {
                super.beforeResult();
                setLoading(false);
            }

            @Override
            protected boolean handleFailure(int error, String extra) {
                if (ERR_LOGIN_MATCH_FAILED == error) {
                    resetAccount(record);
                }
                return false;
            }
        });
    }

    /**
     * Clears the sign and the placeholder so checkPassword can no longer pass for this entry, and
     * refreshes the fields if it is the one on screen, leaving the password field empty.
     */
    private void resetAccount(AccountEntry accountRecord) {
        accountRecord.account.setSign("");
        accountRecord.setPassword("");
        if (this.selectedAccount != null && this.selectedAccount == accountRecord) {
            selectAccount(this.selectedAccount);
        }
    }

    /**
     * Shared login callback. beforeResult runs first on every result, which subclasses use to drop
     * the loading state. A non-zero error goes to handleFailure, and to a toast unless that
     * returns true. Zero reports success.
     */
    class BaseCallback implements Callback<Nothing> {

        @Override
        public void onResult(int error, String extra, Nothing result) {
            handleResult(error, extra, result);
        }

        public void handleResult(int error, String extra, Nothing result) {
            beforeResult();

            if (error != 0) {
                if (!handleFailure(error, extra)) {
                    showError(error, extra);
                }
                return;
            }

            notifySuccess();

        }

        protected void beforeResult() {
        }

        protected boolean handleFailure(int error, String extra) {
            return false;
        }
    }


    /**
     * Only the server's message text is shown; the error code is not used.
     */
    private void showError(int error, String extra) {
        ToastHelper.showToast(getActivity(), extra);
    }

    /**
     * Linear search by exact display name; returns the first match or null.
     */
    private AccountEntry findAccount(String name) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).matchesName(name)) {
                return accounts.get(i);
            }
        }

        return null;
    }

    /**
     * Guest login cancels any pending login first and uses the default failure handling, which is
     * a toast.
     */
    private void onGuestClicked() {
        if (loginTask != null) {
            loginTask.cancel();
        }
        setLoading(true);

        loginTask = AccountKit.guestLogin(new BaseCallback() {
            @Override
            protected void beforeResult() {
                super.beforeResult();
                setLoading(false);
            }
        });
    }

    /**
     * Registration needs the help URL and countries from the config, so a missing config is
     * fetched first, with a network error toast on failure.
     */
    private void onRegisterClicked() {
        if (loginResult != null) {
            startRegisterFlow(loginResult.helpUrl, loginResult.countries);
            return;
        }
        runWithRetry(new Callable<Nothing>() {
            @Override
            public Nothing call() {
                startRegisterFlow(loginResult.helpUrl, loginResult.countries);
                return Nothing.VALUE;
            }
        }, new Callable<Nothing>() {
            @Override
            public Nothing call() {
                ToastHelper.showToast(getActivity(), R.string.mena_accountkit_network_error);
                return Nothing.VALUE;
            }
        });
    }

    /**
     * Cancel or error on the register page becomes this screen's cancel, success becomes its
     * success; the country list is copied before handing it over.
     */
    private void startRegisterFlow(String helpUrl, List<Country> countries) {
        RegisterPage page = new RegisterPage(getManager());
        page.setListener(new SupplementListener() {
            @Override
            public void onError(ViewController viewController, int error, String extra) {
                notifyError(ERROR_CANCELED, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }

            @Override
            public void onSuccess(ViewController viewController) {
                notifySuccess();
            }
        });
        page.countryCode = helpUrl;
        page.countries = new ArrayList<>(countries);
        pushOver(page, null);
    }


    /**
     * Installs the callback the Facebook provider reports to. Success passes the provider's result
     * map on to AccountKit, a user cancel stays silent and any other error shows the provider's
     * message.
     */
    private void onFacebookClicked() {
        facebookLogin.setCallback(new Callback<Map<String, Object>>() {
            @Override
            public void onResult(int error, String extra, Map<String, Object> result) {
                onFacebookResult(error, extra, result);
            }

            public void onFacebookResult(int error, String extra, Map<String, Object> result) {
                if (error == 0) {
                    loginWithFacebook(result);
                    return;
                }
                if (error != ERROR_CANCELED) {
                    ToastHelper.showToast(getActivity(), extra);
                }
            }
        });

    }


    /**
     * Exchanges the Facebook result map for an account login; the loading state is cleared before
     * success or the error toast.
     */
    private void loginWithFacebook(Map<String, Object> result) {
        setLoading(true);

        AccountKit.loginWithFacebook(result, new Callback<Nothing>() {
            @Override
            public void onResult(int error, String extra, Nothing result) {
                onFacebookLoginDone(error, extra, result);
            }

            public void onFacebookLoginDone(int error, String extra, Nothing result) {
                setLoading(false);
                if (error == 0) {
                    notifySuccess();
                } else {
                    ToastHelper.showToast(getActivity(), extra);
                }
            }
        });

    }

    /**
     * Same handling as Facebook: success continues to AccountKit, a user cancel stays silent and
     * other errors show the provider's message.
     */
    private void onGoogleClicked() {
        googleLogin.setCallback(new Callback<Map<String, Object>>() {
            @Override
            public void onResult(int error, String extra, Map<String, Object> result) {
                onGoogleResult(error, extra, result);
            }

            public void onGoogleResult(int error, String extra, Map<String, Object> result) {
                if (error == 0) {
                    loginWithGoogle(result);
                    return;
                }
                if (error != ERROR_CANCELED) {
                    ToastHelper.showToast(getActivity(), extra);
                }
            }
        });
    }


    /**
     * Exchanges the Google result map for an account login, clearing the loading state before
     * success or the error toast.
     */
    private void loginWithGoogle(Map<String, Object> result) {
        setLoading(true);
        AccountKit.loginWithGoogle(result, new Callback<Nothing>() {
            @Override
            public void onResult(int error, String extra, Nothing result) {
                onGoogleLoginDone(error, extra, result);
            }

            public void onGoogleLoginDone(int error, String extra, Nothing result) {
                setLoading(false);
                if (error == 0) {
                    notifySuccess();
                } else {
                    ToastHelper.showToast(getActivity(), extra);
                }
            }
        });
    }


    /**
     * Hides the inherited title view in favour of this layout's own title text. The close button
     * reports a cancel with the localized cancel message, unlike back, which sends an empty one.
     */
    private void setupHeader(View view) {
        this.titleView.setVisibility(View.GONE);
        this.titleText = (TextView) view.findViewById(R.id.login_title);
        this.titleText.setText(getActivity().getString(R.string.mena_accountkit_login_title));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyError(ERROR_CANCELED, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });
    }

    /**
     * Attached to the country text, so tapping the country opens the picker.
     */
    private class AccountClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            openCountryPicker();
        }
    }

    /**
     * Saved accounts in display order; replaced as a whole on load and trimmed by the account
     * picker.
     */
    private List<AccountEntry> accounts;
    /**
     * Country config from the last successful fetch; null until then, and every action needing
     * countries checks it first.
     */
    private CountryConfig loginResult;
    private Cancelable<CountryConfig> pendingTask;

    private ConstraintLayout rootLayout;
    private TextView titleText;
    private EditText accountNameInput;
    private ImageButton expandButton;
    private TextView countryText;
    private View separatorView;
    private Button forgetButton;

    private EditText passwordInput;
    private CheckBox showPasswordCheck;
    private Button loginButton;
    private Button guestButton;
    private Button registerButton;

    private Button facebookButton;
    private Button googleButton;

    private Cancelable<List<Account>> accountListTask;
    private Cancelable<Nothing> loginTask;

    /**
     * Entry whose details fill the inputs; null once the user clears it by picking a country or
     * removes it.
     */
    private AccountEntry selectedAccount;
    /**
     * Country chosen by device default, account or picker; its code is required when logging in
     * without a saved account.
     */
    private Country selectedCountry;

    private View.OnClickListener accountClickListener = new AccountClickListener();

    private LoginFactory thirdPartyFactory = ThirdPartyLoginFactory.getInstance();
    private LoginProvider facebookLogin = thirdPartyFactory.facebook();
    private LoginProvider googleLogin = thirdPartyFactory.google();

    /**
     * Pairs a saved Account with the name and password text shown in the form. The password holds
     * a fixed placeholder only while the account has a non-empty sign, so the real secret is never
     * placed in the field.
     */
    static class AccountEntry {
        Account account;
        private String name;
        private String password;

        private AccountEntry() {
        }

        static AccountEntry fromAccount(Account record) {
            AccountEntry r = new AccountEntry();
            r.account = record;
            r.name = record.getDisplayName();
            if (!TextUtils.isEmpty(r.account.getSign())) {
                r.password = "********";
            } else {
                r.password = "";
            }
            return r;
        }


        String getName() {
            return name;
        }

        String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * The argument must be non-null; onLoginClicked only passes a trimmed, non-empty name.
         */
        boolean matchesName(String name) {
            return name.equals(this.name);
        }

        /**
         * True only when the typed text is still the placeholder and the account still has a sign.
         * An empty password with an empty sign never passes, so such an entry always falls through
         * to a normal login.
         */
        boolean checkPassword(String pass) {
            return pass.equals(this.password) && !TextUtils.isEmpty(account.getSign());
        }
    }
}
