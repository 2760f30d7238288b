/*
 * Chat row for a group card. It picks the received or sent layout by direction and finds the
 * count, name and image views. setUp fills them from a GroupInfo, and onBindContent adds nothing.
 */
package com.welretra.radella.im.chat.message2;

import com.sytavik.welretra.util.AppUrlUtils;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.dto.GroupInfo;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.easeui.row.BaseMessageRow;

public class GroupCardRow extends BaseMessageRow {
    private TextView idView;
    private TextView nicknameView;
    private ImageView avatarView;


    public GroupCardRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
          R.layout.ease_row_received_groupcard : R.layout.ease_row_sent_groupcard, this);
    }

    @Override
    protected void onFindViews() {
        idView = findViewById(R.id.tv_id);
        nicknameView = findViewById(R.id.tv_chatcontent);
        avatarView = findViewById(R.id.image);
    }

    @Override
    public void onBindContent() {
    }

    public void setUp(GroupInfo groupCard) {
        if (groupCard == null) {
            return;
        }
        // The member count shows only when it is positive. For example, number 12 is formatted
        // through im_groupcard_people_num as "12" and made visible, while 0 or a negative value
        // hides the view with GONE, so it takes no space.
        if (groupCard.number > 0) {
            idView.setText(idView.getContext().getString(R.string.im_groupcard_people_num,
              String.valueOf(groupCard.number)));
            idView.setVisibility(View.VISIBLE);
        } else {
            idView.setVisibility(View.GONE);
        }
        // The group name is formatted through im_groupcard_nickname.
        nicknameView.setText(nicknameView.getContext().getString(R.string.im_groupcard_nickname,
          groupCard.groupName));
        // Uses the group placeholder, not the user one. The image is loaded from imageUrl resolved against the file server.
        com.sytavik.welretra.lib.GlideApp.with(avatarView.getContext()).load(AppUrlUtils.resolveUrl(groupCard.imageUrl))
          .placeholder(R.drawable.im_group_default_portrait)
          .into(avatarView);
    }
}
