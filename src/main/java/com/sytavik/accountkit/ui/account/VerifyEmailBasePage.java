/*
 * Base for the verify-email pages: it keeps the SupplementListener that each page passes on to the
 * page it opens, and it sets the title once the view is created. onViewCreated is final, so
 * subclasses cannot change this title.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class VerifyEmailBasePage extends TitleBarController implements VerifyEmailMarker {
    protected SupplementListener listener;

    public VerifyEmailBasePage(ViewControllerManager manager) {
        super(manager);
    }

    public void setListener(SupplementListener listener) {
        this.listener = listener;
    }

    public SupplementListener getListener() {
        return listener;
    }

    @Override
    protected final void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);
        titleView.setText(activity.getString(R.string.mena_accountkit_account_verify_email_title));
    }
}
