/*
 * Tip row built on BaseTipsRow. It picks the received or sent tips layout by direction. After the
 * base class has bound its own views, it shows the message's content attribute in an extra text
 * view or hides that view when there is no text.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.row.BaseTipsRow;

public class TipsMessageRow extends BaseTipsRow {
    private TextView contentView;

    public TipsMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
          R.layout.ease_row_received_tips_ext : R.layout.ease_row_sent_tips_ext, this);
    }

    @Override
    protected void onFindViews() {
        // The base lookup runs first so that BaseTipsRow's own views are found before the extra
        // content view.
        super.onFindViews();
        contentView = findViewById(R.id.tv_tips_content);
    }

    @Override
    public void onBindContent() {
        super.onBindContent();
        // A missing or empty content attribute hides the view with GONE, so the row shows no empty
        // line.
        String content = message.getStringAttribute("content", null);
        if(!TextUtils.isEmpty(content)) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }
}
