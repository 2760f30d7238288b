/*
 * Title-bar page that holds one SupplementListener, set and read through its accessors; the field
 * is protected so subclasses can report their results through it.
 */
package com.sytavik.accountkit.ui.account;

import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class AccountBasePage extends TitleBarController implements StepListener {
    protected SupplementListener listener;

    public AccountBasePage(ViewControllerManager callback) {
        super(callback);
    }

    public SupplementListener getListener() {
        return listener;
    }

    public void setListener(SupplementListener callback) {
        listener = callback;
    }

}
