/*
 * Base for the forget-password pages. It holds the listener shared along the flow, sets up the
 * title bar, and ends the flow through onFailure or onSuccess. Each page hands its listener to the
 * next with setListener(getListener()), so the outcome reaches whoever started the first page.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class ForgetPage extends TitleBarController {
    /**
     * Must be set before onFailure or onSuccess runs, since both call it without a null check.
     */
    protected SupplementListener listener;

    public ForgetPage(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    public SupplementListener getListener() {
        return listener;
    }

    public void setListener(SupplementListener listener) {
        this.listener = listener;
    }

    protected void onFailure(int errorCode, String errorMsg) {
        // popToRoot runs before the listener is notified of the result.
        popToRoot((Bundle) null);
        listener.onError(ForgetPage.this, errorCode, errorMsg);
    }

    protected void onSuccess() {
        popToRoot((Bundle) null);
        listener.onSuccess(ForgetPage.this);
    }

    private void bindTitleBar(View body) {
        titleView.setText(getActivity().getString(R.string.mena_accountkit_account_forget_title));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onFailure(-2000,
                        getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });

        // Back moves one page back without telling the listener, whereas close ends the flow with
        // code -2000 and the cancel message.
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                popView((Bundle) null);
            }
        });
    }

    @Override protected void onViewCreated(Activity activity, View contentView) {
        super.onViewCreated(activity, contentView);
        // Every page in the flow gets the same title and button handlers here, after the
        // superclass has handled the new view.
        bindTitleBar(getContentView());
    }
}
