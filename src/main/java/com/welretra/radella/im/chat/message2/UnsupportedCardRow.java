/*
 * Displays a fixed placeholder layout whose text is set only through setUp, since recycling leaves
 * the content untouched.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.row.BaseMessageRow;

public class UnsupportedCardRow extends BaseMessageRow {

    private TextView contentView;

    public UnsupportedCardRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.ease_row_unsupport, this);
    }

    @Override
    protected void onFindViews() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    public void onRecycle() {
        // do nothing
    }

    /**
     * Requires onFindViews to have run first, because contentView is null until then.
     */
    public void setUp(String tip) {
        contentView.setText(tip);
    }
}
