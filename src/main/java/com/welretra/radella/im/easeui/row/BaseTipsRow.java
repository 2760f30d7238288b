/*
 * Shows a tip row by putting a text message's body into one text view found by id.
 */
package com.welretra.radella.im.easeui.row;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.im.R;

/** A tip in the middle of the chat: the message text in the layout's "tv_chatcontent". */
public abstract class BaseTipsRow extends BaseMessageRow {
    /**
     * Has no initializer: onFindViews runs inside the super constructor, and an initializer would
     * run afterwards and reset the field.
     */
    private TextView tipView;

    public BaseTipsRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onFindViews() {
        tipView = findViewById(R.id.tv_chatcontent);
    }

    @Override
    public void onBindContent() {
        // Only text bodies are shown; for any other body the view is not touched.
        if (tipView != null && message.getBody() instanceof EMTextMessageBody) {
            tipView.setText(((EMTextMessageBody) message.getBody()).getMessage());
        }
    }
}
