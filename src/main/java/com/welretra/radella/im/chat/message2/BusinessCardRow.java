/*
 * Chat row for a business card. It picks the received or sent layout by message direction and
 * finds the id, nickname and image views. It fills them only when setUp is called with a parsed
 * UserInfo, and onBindContent adds nothing.
 */
package com.welretra.radella.im.chat.message2;

import com.sytavik.welretra.util.AppUrlUtils;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.dto.UserInfo;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.util.ImProfileNavigator;

public class BusinessCardRow extends BaseMessageRow {
    private TextView idView;
    private TextView contentView;
    private ImageView avatarView;

    public BusinessCardRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Only RECEIVE messages use the received layout. Every other direction gets the sent one.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
          R.layout.ease_row_received_businesscard : R.layout.ease_row_sent_businesscard, this);
    }

    @Override
    protected void onFindViews() {
        idView = findViewById(R.id.tv_id);
        contentView = findViewById(R.id.tv_chatcontent);
        avatarView = findViewById(R.id.image);
    }

    @Override
    public void onBindContent() {

    }


    /**
     * A null card leaves the views unchanged. The image is loaded from imageUrl resolved against the file server, with
     * im_default_portrait as the placeholder.
     */
    public void setUp(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // The id is turned into a string before formatting, so userId 42 is passed to
        // im_businesscard_id as "42". The nickname goes through im_businesscard_nickname
        // unchanged.
        idView.setText(idView.getContext().getString(R.string.im_businesscard_id, String.valueOf(userInfo.userId)));
        contentView.setText(contentView.getContext().getString(R.string.im_businesscard_nickname, userInfo.nickName));
        com.sytavik.welretra.lib.GlideApp.with(avatarView.getContext()).load(AppUrlUtils.resolveUrl(userInfo.imageUrl))
          .placeholder(R.drawable.im_default_portrait)
          .into(avatarView);
    }

    /**
     * Hands the id and the avatar view to ImProfileNavigator.openProfile. The image itself is set
     * by setUp.
     */
    public void loadAvatar(long id) {
        ImProfileNavigator.openProfile(avatarView.getContext(), avatarView, id);
    }
}
