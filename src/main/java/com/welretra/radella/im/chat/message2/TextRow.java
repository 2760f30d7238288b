/*
 * Renders a tips text message: the tips layout is inflated only when the tips flag is set, and the
 * body text is copied into the content view. The time stamp is shown for the first item, or when
 * the previous item in the adapter was not close enough in time.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.util.DateUtils;

import java.util.Date;

public class TextRow extends BaseMessageRow {

    private TextView contentView;

    public TextRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        if (message.getBooleanAttribute("message_attr_is_tips_message", false)) {
            inflater.inflate(R.layout.ease_row_tips, this);
        }
    }

    @Override
    protected void onFindViews() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onRecycle() {
        TextView timestamp = (TextView) findViewById(R.id.timestamp);
        // A layout with no timestamp view skips the time stamp logic entirely.
        if (timestamp != null) {
            // The first item has no earlier message to compare with, so it always shows its time.
            if (position == 0) {
                timestamp.setText(DateUtils.getTimestampString(timestamp.getContext(), new Date(message.getMsgTime())));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                // hide the time stamp when the previous message was sent close enough in time
                EMMessage prevMessage = (EMMessage) adapter.getItem(position - 1);
                // A null previous item counts as not close, so the time is shown.
                if (prevMessage != null && DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
                    timestamp.setVisibility(View.GONE);
                } else {
                    timestamp.setText(DateUtils.getTimestampString(timestamp.getContext(), new Date(message.getMsgTime())));
                    timestamp.setVisibility(View.VISIBLE);
                }
            }
        }
        // The cast assumes a text body.
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        contentView.setText(txtBody.getMessage());
    }

    @Override
    protected void onMessageChanged(EMMessage message) {
        // A changed message redraws the whole list, not only this row.
        adapter.notifyDataSetChanged();
    }
}
