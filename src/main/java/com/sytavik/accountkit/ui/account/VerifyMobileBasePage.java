/*
 * Base for the verify-mobile pages. After the view is created it sets the title, makes the close
 * button pop to the root and report -2000 with a cancel message, and shows a back button that pops
 * only this page. reportError and reportSuccess forward to the listener, so setListener must be
 * called before either runs.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class VerifyMobileBasePage extends TitleBarController implements VerifyPage {
    protected SupplementListener listener;

    public VerifyMobileBasePage(ViewControllerManager manager) {
        super(manager);
    }

    public void setListener(SupplementListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);
        bindTitleBar(getContentView());
    }

    private void bindTitleBar(View titleBarView) {
        titleView.setText(getActivity().getString(R.string.mena_accountkit_account_verify_mobile_title));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToRoot(null);
                reportError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back one page, unlike close, and reports nothing to the listener.
                popView(null);
            }
        });
    }

    protected void reportError(int status, String info) {
        listener.onError(this, status, info);
    }

    protected void reportSuccess() {
        listener.onSuccess(this);
    }
}
