/*
 * Start page that asks the user whether to bind an email. Bind replaces this page with a
 * BindEmailInputPage marked as a rebind and passes on the account and the listener. Cancel, the
 * back key and the close button all pop to the root and report error -2000 with an empty message.
 */
package com.sytavik.accountkit.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui.ViewControllerManager;

public class BindEmailGuidePage extends BindEmailBasePage {
    private Button bindButton;
    private Button cancelButton;

    public BindEmailGuidePage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_bind_email_guide, null);
    }

    @Override
    protected void onBodyCreated(View contentView) {
        bindButton = (Button) contentView.findViewById(R.id.bind);
        cancelButton = (Button) contentView.findViewById(R.id.cancel);

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInputPage();
            }
        });
        cancelButton. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelGuide();
            }
        });
    }

    private void openInputPage() {
        BindEmailInputPage input = new BindEmailInputPage(getManager());
        input.accountInfo = this.accountInfo;
        // With isRebind set, the input page reads accountInfo in onBodyCreated, so accountInfo
        // must already be non-null here.
        input.isRebind = true;
        input.setListener(getListener());
        // replaceWith takes this page's place in the stack instead of adding a new page on top.
        replaceWith(input, null);
    }

    @Override
    public boolean handlesBack() {
        cancelGuide();
        return true;
    }

    @Override
    protected void onShow(boolean show, Bundle state) {
        super.onShow(show, state);
        if(show) {
            hideBind();
        }
    }

    private void cancelGuide() {
        popToRoot(null);
        // -2000 with an empty message is the same cancel report the input and verify pages send
        // when the user backs out.
        listener.onError(this, -2000, "");
    }

    private void hideBind() {
        // Run on each show: removes the back arrow and routes the close button to the same cancel
        // path as the Cancel button.
        backButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelGuide();
            }
        });
    }
}
