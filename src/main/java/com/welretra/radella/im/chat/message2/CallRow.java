/*
 * Shows a voice or video call record as a chat row, using the layout chosen by the call flag and
 * the message direction, and filling it with the message's text body.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.row.BaseMessageRow;

public class CallRow extends BaseMessageRow {

    private TextView contentView;

    public CallRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Voice is checked first, so a message flagged as both gets the voice layout; received
        // messages get the received layout, and every other direction gets the sent one.
        if (message.getBooleanAttribute("is_voice_call", false)) {
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_voice_call :
                    R.layout.ease_row_sent_voice_call, this);
        } else if (message.getBooleanAttribute("is_video_call", false)) {
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_video_call :
                    R.layout.ease_row_sent_video_call, this);
        }
    }

    @Override
    protected void onFindViews() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onRecycle() {
        // The cast assumes a text body; MessageTypeProvider only routes TXT messages to
        // CallProvider.
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        contentView.setText(txtBody.getMessage());
    }

    @Override
    protected void onMessageChanged(EMMessage message) {

    }
}
