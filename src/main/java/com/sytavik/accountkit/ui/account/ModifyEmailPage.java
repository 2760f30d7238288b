/*
 * Base of the modify-email pages. It stores the SupplementListener that subclasses report to, and
 * sets the shared title once the view exists.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;

/**
 * Base page of the modify-email flow; holds the listener and sets the title.
 */
public class ModifyEmailPage extends TitleBarController  implements ModifyEmailFlow {

    /**
     * Subclasses call this without a null check, so it must be assigned before the user can act.
     */
    protected SupplementListener callback;
    public ModifyEmailPage(ViewControllerManager vcm) {
        super(vcm);
    }

    public void setCallback(SupplementListener callback){
        this.callback = callback;
    }

    public SupplementListener getCallback(){
        return callback;
    }

    /**
     * Declared final so every subclass keeps this title.
     */
    @Override
    protected final void onViewCreated(Activity parent, View view) {
        super.onViewCreated(parent, view);
        titleView.setText(parent.getString(R.string.mena_accountkit_account_modify_email_title));
    }
}
