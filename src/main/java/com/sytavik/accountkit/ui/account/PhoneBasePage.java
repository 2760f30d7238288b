/*
 * Base page for the phone registration screens. It sets the title, wires close to a cancel error
 * with code -2000 and the localized cancel message, and wires back to a single pop. Subclasses
 * finish through notifyError or notifySuccess, which pop to the root page before calling the
 * listener.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class PhoneBasePage extends TitleBarController {

    protected SupplementListener listener;

    public PhoneBasePage(ViewControllerManager manager) {
        super(manager);
    }

    public SupplementListener getListener() {
        return listener;
    }

    public void setListener(SupplementListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);
        titleView.setText(R.string.mena_accountkit_phonereg);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popView(null);
            }
        });
    }

    /**
     * The listener must be set before this runs. The pop happens first, so the stack is already
     * back at the root when the listener is called.
     */
    protected void notifyError(int code, String message) {
        popToRoot(null);
        listener.onError(PhoneBasePage.this, code, message);
    }

    protected void notifySuccess() {
        popToRoot(null);
        listener.onSuccess(PhoneBasePage.this);
    }

}
