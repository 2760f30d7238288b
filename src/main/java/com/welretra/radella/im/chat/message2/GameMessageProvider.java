/*
 * Renders game messages and starts the game. onBindMessage parses a WebGame from the
 * txt_messge_extend_CONTENT attribute and fills a GameMessageRow. When a game was parsed,
 * onAttachMessage reports a game event for its id and routes to /game/play. The parsed game lives
 * in a field that the second call reads.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.cache.GameEvents;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.im.easeui.callback.action.MessageActionListener;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.easeui.widget.EaseChatMessageList;

public class GameMessageProvider extends BaseMessageProvider {
    private WebGame webGame;

    @Override
    protected BaseMessageRow createRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new GameMessageRow(context, message, position, adapter);
    }

    @Override
    public void onBindMessage(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener, MessageActionListener messageActionListener) {
        super.onBindMessage(message, position, itemClickListener, messageActionListener);
        // If Gson throws, the catch nulls the game, so the row stays unfilled and onAttachMessage
        // neither sends the event nor navigates. An empty attribute keeps the previous value.
        try {
            String messageContent = message.getStringAttribute("txt_messge_extend_CONTENT", null);
            if (!TextUtils.isEmpty(messageContent)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                webGame = gson.fromJson(messageContent, WebGame.class);
                ((GameMessageRow) getChatRow()).setUp(webGame);
            }
        } catch (Exception e) {
            e.printStackTrace();
            webGame = null;
        }
    }

    @Override
    public void onAttachMessage(EMMessage message) {
        super.onAttachMessage(message);
        // The event is sent before navigation. The game goes to the route as a Parcelable, and
        // canShare is true only when the session is logged in.
        if (webGame != null) {
            // 发送游戏事件
            GameEvents.sendGameEvent(GameMessageProvider.this.getContext(), webGame.id);
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/game/play").withParcelable("webGame", webGame)
              .withBoolean("canShare", SessionManager.fromContext(GameMessageProvider.this.getContext()).isLoggedIn())
              .navigation();
        }
    }
}
