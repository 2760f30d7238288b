/*
 * Non-cancelable progress dialog with a single line of text. The message can be set before or
 * after the view exists. It is stored, then pushed into the text view once onViewCreated finds it.
 * setMessage also shows the dialog when it isn't showing, so callers use setMessage as the way to
 * display it.
 */
package com.sytavik.accountkit.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.util.ResourceIds;
import com.sytavik.accountkit.ui.util.RtlHelper;

public class LoadingDialog extends BaseDialog {
    private String message;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context,
                ResourceIds.resolvePadding(context,
                        R.style.mena_accountkit_style_dialog));
        // Together with the empty onBackPressed, neither a touch outside nor back dismisses it;
        // only dismiss closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View v = inflater.inflate(ResourceIds.resolveOffset(getContext(), R.layout.mena_accountkit_dialog_loading), null);
        if(RtlHelper.isRtl()) {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return v;
    }

    @Override
    protected void onViewCreated(View v) {
        super.onViewCreated(v);
        messageView = (TextView) v.findViewById(ResourceIds.resolveSize(getContext(), R.id.txt_des));

        if (message != null) {
            messageView.setText(message);
        }
    }

    public void setMessage(String message) {
        this.message = message;

        // messageView stays null until onCreate has run, which happens on the first show.
        if (messageView != null) {
            messageView.setText(message);
        }

        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void onBackPressed() {
        // do not cancel the dialog
    }
}
