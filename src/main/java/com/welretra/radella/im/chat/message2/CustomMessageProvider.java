/*
 * Message provider that shows its messages with a TextRow and adds no parsing or attach behavior
 * of its own.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;
import com.welretra.radella.im.easeui.row.BaseMessageRow;

public class CustomMessageProvider extends BaseMessageProvider {

    @Override
    protected BaseMessageRow createRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new TextRow(context, message, position, adapter);
    }
}
