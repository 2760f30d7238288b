/*
 * Builds a generic chat row in code and fills it on every bind, through static build() and bind()
 * that take any BaseMessageRow. The row places itself between the base class and the list's action
 * listener. setUpView stores the list's listener and passes the row itself to the base instead.
 * Unhandled bubble taps therefore arrive in onBubbleClick, which handles pictures, voice and files
 * itself and forwards everything else. Voice plays through one MediaPlayer shared by all rows.
 */
package com.welretra.radella.im.easeui.row;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.easeui.EaseShowBigImageActivity;
import com.welretra.radella.im.easeui.EaseShowNormalFileActivity;
import com.welretra.radella.im.easeui.callback.action.MessageActionListener;
import com.welretra.radella.im.easeui.model.BigExpressionBean;
import com.welretra.radella.im.easeui.utils.EaseMessageTextUtils;
import com.welretra.radella.im.easeui.utils.EaseSmileUtils;
import com.welretra.radella.im.easeui.widget.EaseImageView;
import com.welretra.radella.im.easeui.widget.PortraitAndNameViewSetUp;

import java.io.IOException;

/**
 * The kit's row for the messages the app has no row of its own for, but text (TextMessageRow): the
 * sender's avatar and a bubble with the message's summary, on the right for sent messages with a
 * "!" to resend a failed one. A tap on a picture opens it large, a tap on a voice message plays it,
 * a tap on a file that the chat did not open (not downloaded yet) opens the download page.
 */
public class DefaultMessageRow extends BaseMessageRow implements MessageActionListener {
    /**
     * The list's action listener, reached only for message types that onBubbleClick does not
     * handle itself.
     */
    private MessageActionListener outer;
    /**
     * Static, so starting a voice message in any row releases the one playing in another.
     */
    private static MediaPlayer player;

    public DefaultMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Runs inside the super constructor, where message is already set; the left or right side
        // is chosen from that message, once per row view.
        build(this);
    }

    /** Lays out row: the avatar, the bubble (text or expression picture) and, sent, the resend mark. */
    static void build(BaseMessageRow row) {
        Context c = row.getContext();
        // 8dp in pixels; at density 3.0 pad is 24 and the avatar is 5 × 24 = 120 pixels square.
        int pad = (int) (8 * c.getResources().getDisplayMetrics().density);
        LinearLayout line = new LinearLayout(c);
        line.setPadding(pad, pad / 2, pad, pad / 2);
        EaseImageView avatar = new EaseImageView(c);
        avatar.setId(R.id.iv_userhead);
        LinearLayout bubbleBox = new LinearLayout(c);
        bubbleBox.setId(R.id.bubble);
        bubbleBox.setOrientation(VERTICAL);
        TextView bubble = new TextView(c);
        bubble.setId(R.id.tv_chatcontent);
        bubble.setPadding(pad, pad, pad, pad);
        bubble.setTextColor(Color.BLACK);
        ImageView expression = new ImageView(c);
        expression.setId(R.id.iv_expression);
        bubbleBox.addView(bubble);
        bubbleBox.addView(expression);
        TextView status = new TextView(c);
        status.setId(R.id.msg_status);
        status.setText("!");
        status.setTextColor(Color.RED);
        status.setPadding(pad, pad, pad, pad);
        int size = 5 * pad;
        boolean sent = row.message.direct() == EMMessage.Direct.SEND;
        line.setGravity(sent ? Gravity.END : Gravity.START);
        // Sent rows run resend mark, bubble, avatar from the left, pushed to the end; received
        // rows are avatar then bubble, with no resend mark.
        if (sent) {
            line.addView(status);
            line.addView(bubbleBox);
            line.addView(avatar, new LayoutParams(size, size));
        } else {
            line.addView(avatar, new LayoutParams(size, size));
            line.addView(bubbleBox);
        }
        bubble.setBackgroundColor(sent ? Color.rgb(0xc8, 0xf0, 0xc0) : Color.rgb(0xee, 0xee, 0xee));
        row.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Nothing to keep, because bind looks each view up by id on every call.
     */
    @Override
    protected void onFindViews() {
    }

    @Override
    public void setUpView(EMMessage message, int position, com.welretra.radella.im.easeui.widget.EaseChatMessageList.MessageListItemClickListener itemClickListener,
                          MessageActionListener actionListener) {
        outer = actionListener;
        // Passing this row as the action listener makes the base class's bubble tap land in
        // onBubbleClick.
        super.setUpView(message, position, itemClickListener, this);
    }

    @Override
    public void onBindContent() {
        bind(this);
    }

    /** Fills the row built by build() from its message. */
    static void bind(BaseMessageRow row) {
        EMMessage message = row.message;
        EaseImageView avatar = row.findViewById(R.id.iv_userhead);
        TextView bubble = row.findViewById(R.id.tv_chatcontent);
        ImageView expression = row.findViewById(R.id.iv_expression);
        // A numeric sender such as "10086" becomes 10086; any other sender leaves 0.
        long from = 0;
        try {
            from = Long.parseLong(message.getFrom());
        } catch (RuntimeException e) {
            // a sender that is not a user id keeps the placeholder
        }
        // Reset on every bind before PortraitAndNameViewSetUp gets the avatar, together with a
        // name view that is never added to the layout.
        avatar.setImageResource(R.drawable.im_default_portrait);
        PortraitAndNameViewSetUp.setObserveEaseImageView(from, avatar, new TextView(row.getContext()), false);
        BigExpressionBean big = null;
        EaseManager.EaseEmojiconProvider emoji = EaseManager.getInstance().getEmojiProvider();
        // Looked up only when an emoji provider is set and the message is marked as a big
        // expression; the id comes from the message attribute.
        if (emoji != null && message.getBooleanAttribute(EaseMessageTextUtils.ATTR_BIG_EXPRESSION, false)) {
            big = emoji.findEmojicon(message.getStringAttribute(EaseMessageTextUtils.ATTR_EXPRESSION_ID, null));
        }
        // The picture shows only for a found expression with a resource id; in every other case
        // the text bubble shows the digest, so exactly one of the two is visible.
        expression.setVisibility(big != null && big.getIcon() != 0 ? VISIBLE : GONE);
        bubble.setVisibility(expression.getVisibility() == VISIBLE ? GONE : VISIBLE);
        if (big != null && big.getIcon() != 0) {
            expression.setImageResource(big.getIcon());
        } else {
            String digest = EaseMessageTextUtils.getMessageDigest(message, row.getContext());
            // Only text messages get their smiley codes turned into pictures.
            bubble.setText(message.getType() == EMMessage.Type.TXT ? EaseSmileUtils.getSmiledText(row.getContext(), digest) : digest);
        }
    }

    /** A tap the list did not handle: pictures open large, voice plays, files download; else the outer listener. */
    @Override
    public void onBubbleClick(EMMessage message) {
        if (message.getType() == EMMessage.Type.IMAGE) {
            // The viewer gets the local and remote URLs, the thumbnail URL and the message id.
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            getContext().startActivity(new Intent(getContext(), EaseShowBigImageActivity.class)
                    .putExtra("localUrl", body.getLocalUrl()).putExtra("remoteUrl", body.getRemoteUrl())
                    .putExtra("thumbnailUrl", body.getThumbnailUrl()).putExtra("messageId", message.getMsgId()));
        } else if (message.getType() == EMMessage.Type.VOICE) {
            // Plays the local file through the shared player.
            play(((EMFileMessageBody) message.getBody()).getLocalUrl());
        } else if (message.getType() == EMMessage.Type.FILE) {
            getContext().startActivity(new Intent(getContext(), EaseShowNormalFileActivity.class).putExtra("msg", message));
        } else if (outer != null) {
            outer.onBubbleClick(message);
        }
    }

    /**
     * Synchronized on the class, the same lock the completion callback takes, so only one thread
     * at a time swaps the shared field.
     */
    private static synchronized void play(String path) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (DefaultMessageRow.class) {
                        // A newer play may already have replaced this player, so the field is
                        // cleared only if it still points here; mp is released either way.
                        if (player == mp) {
                            player = null;
                        }
                    }
                    mp.release();
                }
            });
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
            player = null;
        }
    }
}
