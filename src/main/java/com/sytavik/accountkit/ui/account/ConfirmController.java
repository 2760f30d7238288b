/*
 * Shows a confirmation screen inside the supplement flow with two ways out. Confirming replaces
 * this page with a ThirdPartyLoginPage that takes over the same listener and account. Cancelling,
 * the close button and the system back key all end the flow through notifyError, which pops to the
 * root and reports an error to the listener.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class ConfirmController extends SupplementBasePage implements View.OnClickListener {
    private Button okButton;
    private Button cancelButton;

    public ConfirmController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected void onShow(boolean fromBack, Bundle param) {
        super.onShow(fromBack, param);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_supplement_guide, null);
    }

    @Override
    protected void onBodyCreated(View contentView) {
        super.onBodyCreated(contentView);
        okButton = (Button) contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);
        // Back is hidden and close is shown, so the only ways off this screen end the flow instead
        // of popping to an earlier page.
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyError();
            }
        });
    }

    @Override
    public boolean handlesBack() {
        // Returning true marks the back key as consumed, so the flow ends with an error report
        // instead of a normal pop.
        notifyError();
        return true;
    }

    private void openPhoneInput() {
        // The new page takes over this page's listener and account, so its outcome reaches the
        // same caller, and replaceWith puts it in this page's place.
        ThirdPartyLoginPage page = new ThirdPartyLoginPage(getManager());
        page.skipVerify = true;
        page.setListener(getListener());
        page.account = account;
        replaceWith(page, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            openPhoneInput();
        } else if (v.getId() == R.id.cancel) {
            notifyError();
        }
    }
}
