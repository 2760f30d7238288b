/*
 * Shows the signed-in account and sends the user into the email, mobile, password and third-party
 * sub-pages. The caller sets accountInfo, newEmail and lastFlags before the body is built.
 * onBodyCreated binds the views and calls refreshView, which picks one of three layouts from the
 * bits of getAccountType() and gives each visible row a method that opens a sub-page with this
 * page as its listener. When a sub-page reports success, onSuccess reloads accountInfo from
 * AccountKit.getCurrentToken() and calls refreshView again. Back and close both end in
 * onDetailsClicked, which compares the uid with newEmail and the account type with lastFlags to
 * pick the finish result.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.accountkit.BuildConfig;
import com.sytavik.accountkit.MenaAccountKit;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.Account;
import com.sytavik.accountkit.internal.util.BidiUtil;
import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewController;
import com.sytavik.accountkit.ui.ViewControllerManager;

/**
 * Implements SupplementListener so each sub-page it opens can report back through onError and
 * onSuccess. It rewires the backButton, closeButton and titleView it inherits from
 * TitleBarController.
 */
public class MineAccountPage extends TitleBarController implements SupplementListener  {

    private ImageView portraitView;
    private TextView uidText;
    private TextView accountText;
    /**
     * Shown only when bit 8 of the account type is set. Tapping it opens ThirdPartyLoginPage.
     */
    private View supplementaryView;
    /**
     * Its tap handler is openMobileBind, which replaces this page with ModifyPasswordPage.
     */
    private View passwordView;
    private View mobileView;
    private TextView mobileTitleText;
    private TextView mobileOpText;
    /**
     * Visible while the bound mobile is not active. A tap hides it at once, and the next
     * refreshView sets it again from the account.
     */
    private View mobileOpRedDot;
    private View emailVerifyView;
    private TextView emailVerifyTitle;
    private TextView emailVerifyOp;
    /**
     * Visible while the bound email is not active. A tap hides it, and refreshView sets it again
     * from the current account.
     */
    private View emailVerifyRedDot;
    private View emailView;
    private TextView emailModifyTitle;
    private TextView emailModifyOp;
    private Button logoutButton;

    /**
     * Must be non-null before onBodyCreated, because refreshView and onDetailsClicked read it
     * without a check. It is replaced by getCurrentToken() after a successful login or a
     * successful sub-page.
     */
    public Account accountInfo;
    /**
     * Compared with accountInfo.getUid() when the page is left. A null value never equals the uid,
     * so leaving then reports success.
     */
    public String newEmail;
    /**
     * Compared with getAccountType() when the page is left. Any difference from the current type
     * reports success.
     */
    public int lastFlags;


    public MineAccountPage(ViewControllerManager vcm) {
        super(vcm);
    }

    @Override
    protected int getStartMargin(Activity parent) {
        return 0;
    }

    @Override
    protected int getEndMargin(Activity parent) {
        return 0;
    }

    @Override
    protected View createContent(Activity parent) {
        // The layout is inflated with a null root, so no parent is used to resolve the root's
        // layout params here.
        return parent.getLayoutInflater()
                .inflate(R.layout.mena_accountkit_mine, null);
    }

    @Override
    protected void onBodyCreated(View body) {
        super.onBodyCreated(body);
        portraitView = (ImageView) body.findViewById(R.id.portrait);
        uidText = (TextView) body.findViewById(R.id.uid);
        accountText = (TextView) body.findViewById(R.id.account);
        supplementaryView = body.findViewById(R.id.supplementary);
        passwordView = body.findViewById(R.id.password);

        mobileView = body.findViewById(R.id.mobile);
        mobileOpText = (TextView) body.findViewById(R.id.mobile_op);
        mobileTitleText = (TextView) body.findViewById(R.id.mobile_title);
        mobileOpRedDot = body.findViewById(R.id.mobile_op_red);

        emailVerifyView = body.findViewById(R.id.email_verify);
        emailVerifyTitle = (TextView) body.findViewById(R.id.email_verify_title);
        emailVerifyOp = (TextView) body.findViewById(R.id.email_verify_op);
        emailVerifyRedDot = body.findViewById(R.id.email_verify_red);
        emailView = body.findViewById(R.id.email);
        emailModifyTitle = (TextView) body.findViewById(R.id.email_modify_title);
        emailModifyOp = (TextView) body.findViewById(R.id.email_modify_op);

        logoutButton = (Button) body.findViewById(R.id.logout);
        // BuildConfig.mineShowLogout decides at build time whether the button appears at all. When
        // it is shown, a tap runs doLogin, which either redraws this page or finishes it with the
        // logout result.
        if (BuildConfig.mineShowLogout) {
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doLogin();
                }
            });
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }

        // Every field above must be bound first, because refreshView writes to all of them.
        refreshView();
    }

    @Override
    protected void onViewCreated(Activity parent, View view) {
        super.onViewCreated(parent, view);
        // Wires the inherited title bar once the superclass has finished setting up the view.
        bindTitleBar(getContentView());
    }

    /**
     * Back and close share onDetailsClicked, so the page finishes with the same result whichever
     * one is pressed.
     */
    private void bindTitleBar(View bar) {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDetailsClicked();
            }
        });
        this.titleView.setText(getActivity().getString(R.string.mena_accountkit_account_mine_title));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailsClicked();
            }
        });
    }

    /**
     * Result -2000 carries the "no" string. ModifyEmailTipPage also sends -2000, to onError, when
     * it is dismissed.
     */
    private void showCancelled() {
        finishWithResult(-2000, getActivity().getString(R.string.mena_accountkit_no), Nothing.VALUE);
    }

    /**
     * Result -1000 is reached only from doLogin, when the login returns a non-zero code.
     */
    private void showLogoutResult() {
        finishWithResult(-1000, getActivity().getString(R.string.mena_accountkit_account_mine_logout), Nothing.VALUE);
    }

    /**
     * Result 0 goes with the login-success string.
     */
    private void showLoginSuccess() {
        finishWithResult(0, getActivity().getString(R.string.mena_accountkit_login_success), Nothing.VALUE);
    }

    /**
     * Example: uid "u1" with newEmail "u2" finishes with success. Equal strings, account type 1
     * and lastFlags 1 finish cancelled. Equal strings with type 9 against lastFlags 1 finish with
     * success.
     */
    private void onDetailsClicked() {
        if (!accountInfo.getUid().equals(newEmail)) {
            showLoginSuccess();
        } else if (accountInfo.getAccountType() != lastFlags){
            showLoginSuccess();
        } else {
            showCancelled();
        }
    }

    /**
     * Runs from onBodyCreated, after a successful login and after sub-page success. Each branch
     * sets the visibility of every row it owns, so rows left over from an earlier account type get
     * hidden. Click listeners are set again on each run, replacing the earlier ones.
     */
    private void refreshView() {
        Account info = accountInfo;

        uidText.setText(getActivity().getString(
                R.string.mena_accountkit_account_mine_id, info.getUid()));
        accountText.setText( BidiUtil.applyBidi(info.getDisplayName()) );

        // Bit 8 is tested before bits 2 and 4, so it wins when both are set. Example: type 6 takes
        // the second branch with the google logo because bit 2 is checked first. Type 4 gets the
        // facebook logo. Type 0 or 1 gets the full password, mobile and email layout.
        if ((info.getAccountType() & 8) != 0) {
            portraitView.setImageResource(R.drawable.mena_accountkit_mena_logo);
            passwordView.setVisibility(View.GONE);
            mobileView.setVisibility(View.GONE);
            emailVerifyView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
            supplementaryView.setVisibility(View.VISIBLE);
            supplementaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openThirdPartyLogin();
                }
            });
        } else if ((info.getAccountType() & 2) != 0 ||
                (info.getAccountType() & 4) != 0) {

            // With bit 2 or 4 set and bit 8 clear, every row is hidden and only the portrait, uid
            // and name remain.
            passwordView.setVisibility(View.GONE);
            mobileView.setVisibility(View.GONE);
            emailVerifyView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
            supplementaryView.setVisibility(View.GONE);

            if ((info.getAccountType() & 2) != 0) {
                portraitView.setImageResource(R.drawable.mena_accountkit_google_logo);
            } else {
                portraitView.setImageResource(R.drawable.mena_accountkit_facebook_logo);
            }

        } else {
            portraitView.setImageResource(R.drawable.mena_accountkit_mena_logo);
            supplementaryView.setVisibility(View.GONE);
            // The mobile row is made visible here and hidden again below when isSend() is false or
            // no mobile is stored.
            passwordView.setVisibility(View.VISIBLE);
            mobileView.setVisibility(View.VISIBLE);
            if (!BuildConfig.blockEmail){
                emailVerifyView.setVisibility(View.VISIBLE);
                emailView.setVisibility(View.VISIBLE);
            } else {
                emailVerifyView.setVisibility(View.GONE);
                emailView.setVisibility(View.GONE);
            }

            // The password row opens ModifyPasswordPage through openMobileBind.
            passwordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMobileBind();
                }
            });

            // Mobile Binding info.
            if (!info.isSend()) {
                mobileView.setVisibility(View.GONE);
            } else {
                String mobile = info.getSecurityMobile();

                // TextUtils.isEmpty treats null and "" alike, so either one hides the row.
                if (TextUtils.isEmpty(mobile)) {
                    mobileView.setVisibility(View.GONE);
                } else {
                    // An active mobile offers modify and no red dot. An inactive mobile offers
                    // verify and shows the red dot.
                    if (info.isMobileActive()) {
                        mobileTitleText.setText(getActivity().getString(
                                R.string.mena_accountkit_account_mine_bind_mobile, BidiUtil.applyBidi(mobile)));
                        mobileOpText.setText(getActivity().getString(
                                R.string.mena_accountkit_account_mine_modify));
                        mobileView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openMobileModify();
                            }
                        });
                        mobileOpRedDot.setVisibility(View.GONE);
                    } else {
                        mobileTitleText.setText(getActivity().getString(
                                R.string.mena_accountkit_account_mine_bind_mobile, BidiUtil.applyBidi(mobile)));
                        mobileOpText.setText(getActivity().getString(
                                R.string.mena_accountkit_account_mine_verify));
                        mobileView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dot is hidden before the verify page opens. It returns only
                                // if a later refreshView still finds the mobile inactive.
                                mobileOpRedDot.setVisibility(View.GONE);
                                openMobileVerify();
                            }
                        });

                        mobileOpRedDot.setVisibility(View.VISIBLE);
                    }
                }
            }

            // When blockEmail is set, both email rows stay hidden from the visibility step above,
            // and their text and listeners are not touched.
            if (!BuildConfig.blockEmail){

                Account.SecurityEmail email = info.getSecurityEmail();
                // With no bound email, only the bind row shows, with empty op text. It calls
                // openEmailFlow(false), so requiresOldEmail is false.
                if (email == null){
                    emailVerifyView.setVisibility(View.GONE);
                    emailView.setVisibility(View.VISIBLE);
                    emailModifyTitle.setText(getActivity().getString(
                            R.string.mena_accountkit_account_mine_bind_email_title));
                    emailModifyOp.setText("");
                    emailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openEmailFlow(false);
                        }
                    });
                } else {

                    // An inactive email shows both the verify row and the modify row. An active
                    // email shows only the modify row.
                    if (email.active) {
                        emailVerifyView.setVisibility(View.GONE);
                    } else {

                        emailVerifyView.setVisibility(View.VISIBLE);
                        emailVerifyTitle.setText(getActivity().getString(
                                R.string.mena_accountkit_account_mine_bind_email, BidiUtil.applyBidi(email.address)));
                        emailVerifyOp.setText(getActivity().getString(
                                R.string.mena_accountkit_account_mine_verify));
                        emailVerifyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                emailVerifyRedDot.setVisibility(View.GONE);
                                openEmailVerify();
                            }
                        });

                        emailVerifyRedDot.setVisibility(View.VISIBLE);
                    }

                    emailView.setVisibility(View.VISIBLE);
                    emailModifyTitle.setText(getActivity().getString(
                            R.string.mena_accountkit_account_mine_bind_email, BidiUtil.applyBidi(email.address)));
                    String opText = getActivity().getString(
                            R.string.mena_accountkit_account_mine_modify);
                    emailModifyOp.setText(opText);
                    // openEmailModify pushes ModifyEmailTipPage for an active email and falls back
                    // to openEmailFlow(true) for an inactive one.
                    emailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openEmailModify();
                        }
                    });
                }
            }

        }
    }

    /**
     * Enables AccountKit debug mode, then starts MenaAccountKit.login with the manual UI flag.
     * Result 0 reloads the current token and redraws this page in place. Any other code finishes
     * the page with -1000.
     */
    private void doLogin() {
        AccountKit.enableDebug();
        MenaAccountKit.login(getActivity(), MenaAccountKit.LOIN_FLAG_UI_MANUAL, new Callback<Nothing>() {
            @Override
            public void onResult(int resultCode, String detail, Nothing param) {
                if (resultCode == 0) {
                    // refreshView dereferences this value straight away, so it relies on
                    // getCurrentToken() returning an account after a successful login.
                    accountInfo = AccountKit.getCurrentToken();
                    refreshView();
                } else {
                    showLogoutResult();
                }
            }
        });
    }

    /**
     * isRebind is always false and showPassword always true. Only requiresOldEmail varies: false
     * from the bind row, true when an inactive email is modified.
     */
    private void openEmailFlow(boolean requiresOldEmail){
        BindEmailInputPage bindEmailPage = new BindEmailInputPage(getManager());
        bindEmailPage.isRebind = false;
        bindEmailPage.showPassword = true;
        bindEmailPage.requiresOldEmail = requiresOldEmail;
        bindEmailPage.setListener(this);
        pushOver(bindEmailPage, null);

    }
    /**
     * Checks the current accountInfo again at tap time, so nothing opens unless an email is still
     * present and inactive.
     */
    private void openEmailVerify(){
        Account info = accountInfo;
        if (info != null){
            Account.SecurityEmail email = info.getSecurityEmail();
            if (email != null && !email.active){
                VerifyEmailTipPage page = new VerifyEmailTipPage(getManager());
                page.setListener(this);
                page.email = info.getSecurityEmail().address;
                pushOver(page, null);
            }
        }
    }

    /**
     * Also checks the current state at tap time. Without a security email it opens nothing.
     */
    private void openEmailModify(){
        Account info = accountInfo;
        if (info != null){
            Account.SecurityEmail email = info.getSecurityEmail();
            if (email != null){
                if (email.active) {

                    ModifyEmailTipPage page = new ModifyEmailTipPage(getManager());
                    page.setCallback(this);
                    page.newEmail = info.getSecurityEmail().address;
                    pushOver(page, null);
                }  else {
                    openEmailFlow(true);
                }
            }
        }
    }

    /**
     * Opens only while the mobile is inactive, and passes getUid() into the page's email field.
     */
    private void openMobileVerify() {
        Account info = accountInfo;
        if (info != null && !info.isMobileActive()) {
            MobileCodeInputPage page = new MobileCodeInputPage(getManager());
            page.email = info.getUid();
            page.setListener(this);
            pushOver(page, null);
        }
    }

    /**
     * Opens only while the mobile is active, and passes getUid() into the step's mobile field.
     */
    private void openMobileModify() {
        Account info = accountInfo;
        if (info != null && info.isMobileActive()) {
            VerifyOldMobileStep step = new VerifyOldMobileStep(getManager());
            step.setListener(this);
            step.mobile = info.getUid();
            pushOver(step, null);
        }
    }

    /**
     * Uses replaceWith instead of pushOver and registers no listener on the new page.
     */
    private void openMobileBind() {
        ModifyPasswordPage page = new ModifyPasswordPage(getManager());
        this.replaceWith(page,null);
    }

    /**
     * page.account gets the same Account object reference, not a copy.
     */
    private void openThirdPartyLogin(){

        Account info = accountInfo;
        // Same bit test that shows the row, so type 10 also opens the page.
        if (info != null && (info.getAccountType() & 8) != 0){
            ThirdPartyLoginPage page = new ThirdPartyLoginPage(getManager());
            page.account = info;
            page.setListener(this);
            pushOver(page, null);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every branch is empty, so a sub-page error leaves accountInfo and the view unchanged. This
     * includes the -2000 dismiss from ModifyEmailTipPage.
     */
    @Override
    public void onError(ViewController fragment, int type, String errorMessage) {

        if (fragment instanceof  BindEmailContract ){

        } else if (fragment instanceof VerifyEmailMarker){

        } else if (fragment instanceof ModifyEmailFlow ){

        }else if (fragment instanceof SupplementMarker) {

        } else if (fragment instanceof StepListener) {

        } else if(fragment instanceof VerifyPage){

        }
    }

    /**
     * The checks are separate ifs, not else-if, so a page that matches several types reloads and
     * redraws once per match. BindEmailContract, SupplementMarker, StepListener and VerifyPage
     * reload from getCurrentToken(). VerifyEmailMarker and ModifyEmailFlow trigger nothing, so
     * ModifyEmailDonePage's success gives no refresh through that branch.
     */
    @Override
    public void onSuccess(ViewController fragment) {

        if (fragment instanceof  BindEmailContract ){
            accountInfo = AccountKit.getCurrentToken();
            refreshView();
        }
        if (fragment instanceof VerifyEmailMarker){

        }
        if (fragment instanceof ModifyEmailFlow ){

        }
        if (fragment instanceof SupplementMarker) {
            accountInfo = AccountKit.getCurrentToken();
            refreshView();
        }
        if (fragment instanceof StepListener) {
            accountInfo = AccountKit.getCurrentToken();
            refreshView();
        }
        if(fragment instanceof VerifyPage){
            accountInfo = AccountKit.getCurrentToken();
            refreshView();
        }
    }

}
