/*
 * Creates the app's notification channels on Android 8.0 and later and picks which one a chat
 * notification should use. createChannels builds four chat channels that differ only in sound and
 * vibration, plus one subscribe channel. resolveChannelId maps a LatestUser's beep and vibrate
 * settings to one of the chat channel ids. observeSettings exposes the stream of LatestUser values
 * those settings come from. Below API 26, createChannels does nothing.
 */
package com.sytavik.welretra.lib.notify;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.sytavik.welretra.cache.LatestUser;
import com.sytavik.welretra.cache.LatestUserSource;
import com.sytavik.welretra.lib.R;

import io.reactivex.Observable;

/**
 * 渠道相关
 *
 */
public class NotificationChannels {
    private static final String NOTI_CHANNEL_ID_CHAT = "menamobile_im_chat_channel";
    private static final String NOTI_CHANNEL_ID_SUBSCRIBE = "menamobile_im_subscribe_channel";
    private static final String NOTI_CHANNEL_ID_CHAT_NO_SOUND = "menamobile_im_chat_channel_without_sound";
    private static final String NOTI_CHANNEL_ID_CHAT_NO_VIBRATOR_SOUND = "menamobile_im_chat_channel_without_vibrator_sound";
    private static final String NOTI_CHANNEL_ID_CHAT_NO_VIBRATOR = "menamobile_im_chat_channel_without_vibrator";
    /**
     * These suffixes are appended to the shared chat channel name, so the four chat channels show
     * that name followed by no dots, or by one, two or three dots.
     */
    private static final String NOTI_CHANNEL_ID_CHAT_NO_SOUND_SPLICE = ".";
    private static final String NOTI_CHANNEL_ID_CHAT_NO_VIBRATOR_SPLICE = "..";
    private static final String NOTI_CHANNEL_ID_CHAT_NO_VIBRATOR_SOUND_SPLICE = "...";

    public static void createChannels(Context context) {
        // NotificationChannel exists only from API 26, which is why every helper carries
        // @TargetApi(26) and is reached only inside this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelName =  context.getString(R.string.notificationchannel_name_chat);
            // All four chat channels get IMPORTANCE_HIGH; only the subscribe channel uses
            // IMPORTANCE_DEFAULT. Android keeps the sound and vibration of a channel id that
            // already exists, so changing them here affects only devices where that id has not
            // been created yet.
            createChatChannel(notificationManager, channelName, NotificationManager.IMPORTANCE_HIGH);
            createChatChannelWithoutSound(notificationManager, channelName + NOTI_CHANNEL_ID_CHAT_NO_SOUND_SPLICE, NotificationManager.IMPORTANCE_HIGH);
            createChannelWithoutVibrator(notificationManager, channelName + NOTI_CHANNEL_ID_CHAT_NO_VIBRATOR_SPLICE, NotificationManager.IMPORTANCE_HIGH);
            createChannelWithoutVibratorSound(notificationManager, channelName + NOTI_CHANNEL_ID_CHAT_NO_VIBRATOR_SOUND_SPLICE, NotificationManager.IMPORTANCE_HIGH);

            createSubscribeChannel(context, notificationManager);
        }
    }
    @TargetApi(26)
    private static void createChatChannel(NotificationManager notificationManager, String channelName, int importance) {
        NotificationChannel channel = newChannel(NOTI_CHANNEL_ID_CHAT, channelName, importance);
        channel.enableVibration(true);
        // Off for 0 ms, vibrate for 180 ms, pause for 80 ms, vibrate for 120 ms.
        channel.setVibrationPattern(new long[]{0, 180, 80, 120});
        notificationManager.createNotificationChannel(channel);
    }

    @TargetApi(26)
    private static void createSubscribeChannel(Context context, NotificationManager notificationManager) {
        String  channelName =  context.getString(R.string.notificationchannel_name_subscribe);
        NotificationChannel channel = newChannel(NOTI_CHANNEL_ID_SUBSCRIBE, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }

    // 设置聊天的通知 --- 没有声音，有震动。
    @TargetApi(26)
    private static void createChatChannelWithoutSound(NotificationManager notificationManager, String channelName, int importance) {
        NotificationChannel chatChannel = newChannel(NOTI_CHANNEL_ID_CHAT_NO_SOUND, channelName, importance);
        // A null sound makes the channel silent while vibration stays on.
        chatChannel.setSound(null, null);
        chatChannel.enableVibration(true);
        chatChannel.setVibrationPattern(new long[]{0, 180, 80, 120});
        notificationManager.createNotificationChannel(chatChannel);
    }

    // 没有震动，没有声音
    @TargetApi(26)
    private static void createChannelWithoutVibratorSound(NotificationManager notificationManager, String channelName, int importance) {
        NotificationChannel chatChannel = newChannel(NOTI_CHANNEL_ID_CHAT_NO_VIBRATOR_SOUND, channelName, importance);
        chatChannel.setSound(null, null);
        chatChannel.enableVibration(false);
        // Vibration is disabled, and the single-zero pattern holds no vibration step.
        chatChannel.setVibrationPattern(new long[]{0});
        notificationManager.createNotificationChannel(chatChannel);
    }

    // 设置聊天的通知 --- 有声音，没有震动。
    @TargetApi(26)
    private static void createChannelWithoutVibrator(NotificationManager notificationManager, String channelName, int importance) {
        NotificationChannel chatChannel = newChannel(NOTI_CHANNEL_ID_CHAT_NO_VIBRATOR, channelName, importance);
        chatChannel.enableVibration(false);
        chatChannel.setVibrationPattern(new long[]{0});
        notificationManager.createNotificationChannel(chatChannel);
    }


    @TargetApi(26)
    private static NotificationChannel newChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Observable<LatestUser> observeSettings(Context context) {
        // Only delegates to LatestUserSource.
        return LatestUserSource.observeLatestUser(context);
    }

    public static String resolveChannelId(LatestUser user) {

        // A null user or role falls back to the default chat channel. Otherwise, beepOnMessage
        // true with vibrateOnMessage false gives the no-vibration id, both false gives the silent
        // no-vibration id, and both true keeps the default.
        String result = NOTI_CHANNEL_ID_CHAT;
        if (user == null || user.getRole() == null) {
            result = NOTI_CHANNEL_ID_CHAT;
        } else if(!user.getRole().beepOnMessage && !user.getRole().vibrateOnMessage) {
            result = NOTI_CHANNEL_ID_CHAT_NO_VIBRATOR_SOUND;
        } else if(!user.getRole().beepOnMessage) {
            result = NOTI_CHANNEL_ID_CHAT_NO_SOUND;
        } else if(!user.getRole().vibrateOnMessage) {
            result = NOTI_CHANNEL_ID_CHAT_NO_VIBRATOR;
        }
        return result;
    }
}
