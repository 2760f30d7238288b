package com.welretra.radella.im.easeui.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.callback.action.MessageActionListener;
import com.welretra.radella.im.easeui.widget.EaseChatMessageList;

/**
 * One row of the message list. A subclass inflates its layout into this view and finds its
 * views (both once), then fills them on each bind (onBindContent, then onRecycle). The bubble
 * (view "bubble", else the whole row), the avatar ("iv_userhead") and the resend mark
 * ("msg_status", shown for a message that failed) report to the list's item listener, the avatar
 * with the sender's nickname as his message carries it.
 */
public abstract class BaseMessageRow extends LinearLayout {
    private static final String NICKNAME = "message_attr_nickname";
    protected final LayoutInflater inflater;
    protected EMMessage message;
    protected int position;
    protected BaseAdapter adapter;
    protected EaseChatMessageList.MessageListItemClickListener itemClickListener;
    protected MessageActionListener actionListener;

    public BaseMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        setOrientation(VERTICAL);
        this.inflater = LayoutInflater.from(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        onInflateView();
        onFindViews();
    }

    protected abstract void onInflateView();

    protected abstract void onFindViews();

    /** Fills the row's own views from message. */
    public void onBindContent() {
    }

    /** Refreshes the row's views for a bind; the row view may be reused for another message. */
    protected void onRecycle() {
    }

    /** The message changed (sent, failed). */
    protected void onMessageChanged(EMMessage message) {
    }

    public EMMessage getMessage() {
        return message;
    }

    public void setUpView(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener,
                          MessageActionListener actionListener) {
        boolean changed = this.message == message && this.message.status() != lastStatus;
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        this.actionListener = actionListener;
        lastStatus = message.status();
        setUpBaseViews();
        onBindContent();
        onRecycle();
        if (changed) {
            onMessageChanged(message);
        }
    }

    private EMMessage.Status lastStatus;

    private void setUpBaseViews() {
        View bubble = findViewById(R.id.bubble);
        if (bubble == null) {
            bubble = this;
        }
        bubble.setOnClickListener(v -> {
            if ((itemClickListener == null || !itemClickListener.onBubbleClick(message)) && actionListener != null) {
                actionListener.onBubbleClick(message);
            }
        });
        bubble.setOnLongClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onBubbleLongClick(this, v, message);
            }
            return true;
        });
        View avatar = findViewById(R.id.iv_userhead);
        if (avatar != null) {
            avatar.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarClick(v, message.getFrom(), message.getStringAttribute(NICKNAME, null));
                }
            });
            avatar.setOnLongClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarLongClick(v, message.getFrom(), message.getStringAttribute(NICKNAME, null));
                }
                return true;
            });
        }
        View status = findViewById(R.id.msg_status);
        if (status != null) {
            status.setVisibility(message.direct() == EMMessage.Direct.SEND && message.status() == EMMessage.Status.FAIL
                    ? VISIBLE : GONE);
            status.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onResendClick(message);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (itemClickListener != null) {
            itemClickListener.onDetachedFromWindow(message);
        }
    }
}
