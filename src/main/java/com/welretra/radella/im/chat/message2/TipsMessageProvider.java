/*
 * Message provider that renders its messages as TipsMessageRow rows and adds nothing else.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;
import com.welretra.radella.im.easeui.row.BaseMessageRow;

public class TipsMessageProvider extends BaseMessageProvider {

    @Override
    protected BaseMessageRow createRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new TipsMessageRow(context, message, position, adapter);
    }
}
