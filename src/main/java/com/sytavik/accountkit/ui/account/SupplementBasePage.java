/*
 * Base page for the account supplement screens. It holds the account and listener that are passed
 * from page to page, sets the supplement title and makes close end the flow. Both finishing
 * methods pop to the root and then call the listener, so setListener must be called before either
 * can run.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.request.Account;
import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class SupplementBasePage extends TitleBarController implements SupplementMarker {

    public Account account;
    protected SupplementListener listener;

    public SupplementBasePage(ViewControllerManager manager) {
        super(manager);
    }

    public void setListener(SupplementListener listener) {
        this.listener = listener;
    }

    public SupplementListener getListener() {
        return listener;
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);
        titleView.setText(activity.getString(R.string.mena_accountkit_account_supplement_title));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyError();
            }
        });
    }

    protected void notifyError() {
        popToRoot(null);
        // Errors from this method always carry code -2000 and an empty message.
        listener.onError(SupplementBasePage.this, -2000, "");
    }

    protected void notifySuccess() {
        popToRoot(null);
        listener.onSuccess(SupplementBasePage.this);
    }

}
