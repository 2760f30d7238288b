package com.welretra.radella.im.easeui.row;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * The kit's row for a text message the app has no row of its own for: the default row's look, the
 * text with its emoji or a big expression as its picture. A text row, which the chat's message
 * menu offers copy and quote on.
 */
public class TextMessageRow extends BaseTipsRow {

    public TextMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        DefaultMessageRow.build(this);
    }

    @Override
    public void onBindContent() {
        DefaultMessageRow.bind(this);
    }
}
