/*
 * Lets the user choose how to verify a looked-up account, by its mobile or by its email, then
 * opens the matching page. The caller sets account, accountInfo and tipText before showing the
 * page. onBodyCreated hides both options and gives them empty labels; applyAccountInfo, run when
 * the page is shown with next true, reveals the options the account has and preselects one. The
 * two checkboxes act as a radio pair driven by taps on their rows, and OK routes on whichever is
 * checked. When tipText is non-empty, a tip link opens HelpPage with tipText as its URL.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytavik.accountkit.BuildConfig;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.request.UserInfo;
import com.sytavik.accountkit.internal.util.BidiUtil;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.util.ToastHelper;

public class ForgetChooseType extends ForgetPage {
    /**
     * Shown in the header until applyAccountInfo replaces it with the account's mobile number, if
     * there is one.
     */
    public String account;
    private TextView accountView;
    private View mobileLayout;
    private View emailLayout;
    private TextView mobileTypeView;
    private TextView emailTypeView;
    private CheckBox mobileCheck;
    private CheckBox emailCheck;
    /**
     * Lookup result from the previous page. It must be non-null when applyAccountInfo runs, and
     * its uid is handed to whichever verify page opens.
     */
    public UserInfo accountInfo;
    private Button okButton;
    private TextView tipView;
    /**
     * Decides whether the tip link is visible, and is also the URL HelpPage loads.
     */
    public String tipText;
    public String countryCode;

    public ForgetChooseType(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_choose_type, null);
    }

    private void showAccount(String mobile) {
        String text = getActivity().getString(R.string.mena_accountkit_account_forget_choose_account,
                BidiUtil.applyBidi(mobile));
        accountView.setText(text);
    }

    private void showMobile(String mobile) {
        String text = getActivity().getString(R.string.mena_accountkit_account_forget_choose_mobile,
                BidiUtil.applyBidi(mobile));
        mobileTypeView.setText(text);
    }

    private void showEmail(String email) {
        String text = getActivity().getString(R.string.mena_accountkit_account_forget_choose_email,
                BidiUtil.applyBidi(email));
        emailTypeView.setText(text);
    }

    @Override protected void onBodyCreated(final View body) {
        super.onBodyCreated(body);
        accountView = (TextView) body.findViewById(R.id.account);
        showAccount(account);

        mobileLayout = body.findViewById(R.id.mobile_layout);
        // Both options start hidden and only applyAccountInfo makes them visible, so an account
        // with neither a mobile nor an email shows no choices.
        mobileLayout.setVisibility(View.GONE);
        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectMobile();
            }
        });
        emailLayout = body.findViewById(R.id.email_layout);
        emailLayout.setVisibility(View.GONE);
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectEmail();
            }
        });

        mobileTypeView = (TextView) body.findViewById(R.id.mobile_type);
        // Filled with an empty value so the label has text before the account data is applied.
        showMobile("");

        emailTypeView = (TextView) body.findViewById(R.id.email_type);
        showEmail("");

        mobileCheck = (CheckBox) body.findViewById(R.id.mobile_choose);
        mobileCheck.setChecked(false);
        // The checkboxes are not clickable; taps on the surrounding layouts call selectMobile or
        // selectEmail, which keep at most one checked.
        mobileCheck.setClickable(false);
        emailCheck = (CheckBox) body.findViewById(R.id.email_choose);
        emailCheck.setChecked(false);
        emailCheck.setClickable(false);

        okButton = (Button) body.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onContinue();
            }
        });

        tipView = (TextView) body.findViewById(R.id.tip);
        // With no tip text, the tip view stays hidden and gets no click handler.
        if (TextUtils.isEmpty(tipText)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    goTip();
                }
            });
        }
    }

    private void onContinue() {
        // Mobile is checked first; with neither box checked, a toast asks the user to choose and
        // nothing opens.
        if (mobileCheck.isChecked()) {
            goMobileVerify();
            return;
        }
        if (emailCheck.isChecked()) {
            goEmailVerify();
            return;
        }

        ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_forget_choose_type);
    }

    private void goMobileVerify() {
        ForgetChooseMobilePage controller = new ForgetChooseMobilePage(getManager());
        // The account's uid is passed as the phone number for the mobile verify page.
        controller.phoneNumber = accountInfo.uid;
        controller.setListener(getListener());
        replaceWith(controller, null);
    }

    private void goEmailVerify() {
        ForgetChooseEmail controller = new ForgetChooseEmail(getManager());
        controller.email = accountInfo.uid;
        controller.setListener(getListener());
        replaceWith(controller, null);
    }

    private void goTip() {
        HelpPage controller = new HelpPage(getManager());
        controller.url = tipText;
        controller.setListener(getListener());
        replaceWith(controller, null);
    }

    private void selectMobile() {
        emailCheck.setChecked(false);
        mobileCheck.setChecked(true);
    }

    private void selectEmail() {
        mobileCheck.setChecked(false);
        emailCheck.setChecked(true);
    }

    @Override protected void onShow(boolean next, Bundle extras) {
        super.onShow(next, extras);
        if (next) {
            applyAccountInfo();
        }
    }

    private void applyAccountInfo() {
        UserInfo response = accountInfo;
        // A non-empty mobile is shown in both the header and its row, and is checked by default.
        if (!TextUtils.isEmpty(response.mobile)) {
            mobileLayout.setVisibility(View.VISIBLE);

            showAccount(response.mobile);
            showMobile(response.mobile);

            mobileCheck.setChecked(true);
        }

        // Email appears only if present and BuildConfig.blockEmail is false. It is checked only
        // when the mobile row stayed hidden, so an account with both gets mobile checked and email
        // visible but unchecked.
        if (!TextUtils.isEmpty(response.email) && !BuildConfig.blockEmail) {
            emailLayout.setVisibility(View.VISIBLE);
            showEmail(response.email);
            if (mobileLayout.getVisibility() != View.VISIBLE) {
                emailCheck.setChecked(true);
            }
        }
    }
}
