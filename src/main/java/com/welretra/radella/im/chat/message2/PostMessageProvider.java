/*
 * Renders post messages. onBindMessage parses a PushMessage from the txt_messge_extend_CONTENT
 * attribute and fills a PostMessageRow. When a post was parsed, onAttachMessage routes to
 * /post/detail. The post is kept in a field between the two calls.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.dto.PushMessage;
import com.welretra.radella.im.easeui.callback.action.MessageActionListener;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.easeui.widget.EaseChatMessageList;

public class PostMessageProvider extends BaseMessageProvider {
    private PushMessage post;

    @Override
    protected BaseMessageRow createRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new PostMessageRow(context, message, position, adapter);
    }

    @Override
    public void onBindMessage(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener, MessageActionListener messageActionListener) {
        super.onBindMessage(message, position, itemClickListener, messageActionListener);
        // If Gson throws, the catch nulls the post, so the row stays unfilled and onAttachMessage
        // does not navigate. An empty attribute keeps the previous value.
        try {
            String postStr = message.getStringAttribute("txt_messge_extend_CONTENT", null);
            if (!TextUtils.isEmpty(postStr)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                post = gson.fromJson(postStr, PushMessage.class);
                ((PostMessageRow) getChatRow()).setUp(post);
            }
        } catch (Exception e) {
            e.printStackTrace();
            post = null;
        }

    }

    @Override
    public void onAttachMessage(EMMessage message) {
        super.onAttachMessage(message);
        // The route receives the post id as postId and the poster's user id as postUserId.
        if (post != null) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/post/detail")
              .withLong("postId", post.postId)
              .withLong("postUserId", post.posterUserId)
              .navigation();
        }
    }
}
