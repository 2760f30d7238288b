/*
 * Base for the bind-email pages: it holds the account data and the listener that each page hands
 * on to the page it opens, and it sets the title text once the view exists. Subclasses supply only
 * the body content and its handlers.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.request.Account;
import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class BindEmailBasePage extends TitleBarController implements BindEmailContract {
    /**
     * Copied from page to page whenever one page opens the next, so every page in the flow sees
     * the same account.
     */
    public Account accountInfo;
    protected SupplementListener listener;

    public BindEmailBasePage(ViewControllerManager manager) {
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
        // onViewCreated is final, so every subclass gets this title; titleView is usable only
        // after super.onViewCreated has run.
        titleView.setText(activity.getString(R.string.mena_accountkit_account_bind_email_title));
    }
}
