/*
 * Chat row for a game card. It chooses the received or sent layout by direction and finds the
 * title, description and image views. setUp fills them from a WebGame, and onBindContent adds
 * nothing.
 */
package com.welretra.radella.im.chat.message2;

import com.sytavik.welretra.util.AppUrlUtils;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.easeui.row.BaseMessageRow;

public class GameMessageRow extends BaseMessageRow {
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;

    public GameMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Only RECEIVE messages use the received layout. Every other direction gets the sent one.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
          R.layout.ease_row_received_game : R.layout.ease_row_sent_game, this);
    }


    @Override
    protected void onFindViews() {
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.tv_chatcontent);
        imageView = findViewById(R.id.image);
    }


    @Override
    public void onBindContent() {
    }


    /**
     * A null game leaves the views unchanged. The image is loaded from imageUrl resolved against the file server, with the
     * default portrait as the placeholder.
     */
    public void setUp(WebGame webGame) {
        if (webGame == null) {
            return;
        }
        // name fills the title view and desc fills the content view, both as given.
        titleView.setText(webGame.name);
        contentView.setText(webGame.desc);
        com.sytavik.welretra.lib.GlideApp.with(imageView.getContext()).load(AppUrlUtils.resolveUrl(webGame.imageUrl))
          .placeholder(R.drawable.im_default_portrait)
          .into(imageView);
    }

}
