/*
 * Handles Firebase Cloud Messaging for the IM module. onNewToken stores each new token with
 * ConversationHelper and sends it to the account API for the user id saved there.
 * onMessageReceived builds a notification from the data payload and posts it under one fixed id.
 * Tapping it opens a deep-link intent when the link parses and the app's launch intent otherwise,
 * and the launcher badge is updated from the notification.
 */
package com.welretra.radella.im.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.link.DeepLinkRouter;
import com.sytavik.welretra.cache.LatestUserHolder;
import com.sytavik.welretra.lib.notify.NotificationChannels;
import com.sytavik.welretra.protocol.model.FCMTokenParam;
import com.welretra.radella.im.R;
import com.welretra.radella.im.badge.BadgeUtils;
import com.welretra.radella.im.util.ConversationHelper;

import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * Push messages while the app is not connected to the IM server: each one is shown as a
 * notification (text "alert"; a "menamobile" JSON link opens its page) and counted on the
 * launcher badge. A new push token is kept and sent to the app server.
 */
public class IMFCMMSGService extends FirebaseMessagingService {
    /**
     * Used as both the notification id and the PendingIntent request code, so each push replaces
     * the last notification and, with FLAG_UPDATE_CURRENT, its intent.
     */
    private static final int NOTIFY_ID = 366;

    /** Sends the token to the app server for the user that ImManager saved; nothing without one. */
    public static void registerToken(Context context, String token) {
        // 0, the default when no user id was saved, counts as no user, and so does any negative
        // id.
        long uid = ConversationHelper.getUserId(context);
        if (TextUtils.isEmpty(token) || uid <= 0) {
            return;
        }
        FCMTokenParam param = new FCMTokenParam();
        param.uid = uid;
        param.token = token;
        ((AppComponent) context.getApplicationContext()).getAccountApi().uploadFcmToken(param)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> { }, Throwable::printStackTrace);
    }

    @Override
    public void onNewToken(String token) {
        // Saved before registering, so the token is kept even when no user is known yet and
        // registration is skipped.
        ConversationHelper.saveToken(this, token);
        registerToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String text = message.getData().get("alert");
        // A push without "alert" text posts nothing and leaves the badge as it is.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Intent open = null;
        try {
            String link = message.getData().get("menamobile");
            // Malformed JSON or an exception from the router is caught below, and the launch
            // intent is used instead.
            open = TextUtils.isEmpty(link) ? null : DeepLinkRouter.intentFromJson(this, new JSONObject(link));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (open == null) {
            // This can still be null; the notification then gets no content intent.
            open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        // Channels must exist before use, because Android 8 and later post every notification to a
        // channel.
        NotificationChannels.createChannels(this);
        // Blocks until the settings stream emits its first value, which picks the channel; an
        // error falls back to the empty user value.
        Notification notification = new NotificationCompat.Builder(this, NotificationChannels.resolveChannelId(
                NotificationChannels.observeSettings(this).onErrorReturnItem(LatestUserHolder.INSTANCE.getEmpty()).blockingFirst()))
                .setSmallIcon(R.drawable.im_ic_launcher_round)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(open == null ? null : PendingIntent.getActivity(this, NOTIFY_ID, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
        BadgeUtils.updateBadgeWithNotification(this, notification, true);
    }
}
