/*
 * Base page that holds a SupplementListener and forwards error and success events to it, passing
 * itself as the page that raised them. Subclasses call notifyError or notifySuccess when their
 * flow ends, so setListener must be called first.
 */
package com.sytavik.accountkit.ui.account;

import com.sytavik.accountkit.ui.TitleBarController;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class ListenerPage extends TitleBarController implements PageMarker {
    protected SupplementListener listener;

    public ListenerPage(ViewControllerManager manager) {
        super(manager);
    }

    public void setListener(SupplementListener listener) {
        this.listener = listener;
    }

    protected void notifyError(int errorCode, String errMsg) {
        listener.onError(this, errorCode, errMsg);
    }

    protected void notifySuccess() {
        listener.onSuccess(this);
    }
}
