/*
 * Turns each new message into a system notification built from the provider's texts, icon, id and
 * tap intent, then updates the launcher badge and alerts by vibration and sound. Both init and
 * setNotificationInfoProvider must have run first; until then onNewMessage and cancel return
 * without effect. The provider keeps the unread counts: recordUnread on each notification,
 * removeUnread on cancel, clearUnread on reset.
 */
package com.welretra.radella.im.easeui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.cache.LatestUserHolder;
import com.sytavik.welretra.lib.notify.NotificationChannels;
import com.welretra.radella.im.badge.BadgeUtils;
import com.welretra.radella.im.easeui.provider.EaseProviders;

/**
 * Notifies new messages: one notification per conversation (or one for all, as the provider's
 * ids say), with the provider's texts and tap intent, a beep and a vibration as the settings
 * allow, and the launcher badge updated.
 */
public class EaseNotifier {
    private Context context;
    private EaseProviders.EaseNotificationProvider provider;
    /**
     * Time in milliseconds of the last alert; only alert reads and writes it, and it runs under
     * onNewMessage's lock.
     */
    private long lastAlert;

    void init(Context context) {
        this.context = context;
    }

    public void setNotificationInfoProvider(EaseProviders.EaseNotificationProvider provider) {
        this.provider = provider;
    }

    /** Notifies message unless the settings or the provider keep it quiet. */
    public synchronized void onNewMessage(EMMessage message) {
        EaseManager.EaseSettingsProvider settings = EaseManager.getInstance().getSettingsProvider();
        // A missing settings provider allows the notification; provider.shouldNotify still has the
        // last word.
        if (context == null || provider == null || message == null
                || (settings != null && !settings.allowMessageNotification(message)) || !provider.shouldNotify(message)) {
            return;
        }
        provider.recordUnread(message);
        // Channels are created before each build because on Android 8 and later a notification
        // posted to a channel that does not exist is not shown.
        NotificationChannels.createChannels(context);
        Intent intent = provider.getIntent(context, message);
        // One id serves as the notification id and as the PendingIntent request code, so a later
        // message with the same id replaces the notification and, through FLAG_UPDATE_CURRENT, the
        // intent's extras.
        int id = provider.getNotifyId(message);
        // blockingFirst waits on the calling thread for the first settings value; an error gives
        // the empty value instead, so a channel is still chosen.
        Notification notification = new NotificationCompat.Builder(context, NotificationChannels.resolveChannelId(
                NotificationChannels.observeSettings(context).onErrorReturnItem(LatestUserHolder.INSTANCE.getEmpty()).blockingFirst()))
                .setSmallIcon(provider.getIconResId(message))
                .setContentTitle(provider.getTitle(message))
                .setContentText(provider.getContent(message))
                .setTicker(provider.getTicker(message))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(intent == null ? null : PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager().notify(id, notification);
        BadgeUtils.updateBadgeWithNotification(context, notification, false);
        alert(message, settings);
    }

    /** Beeps and vibrates at most once in two seconds, as the settings allow. */
    private void alert(EMMessage message, EaseManager.EaseSettingsProvider settings) {
        // Example: messages at 0 ms and 1500 ms alert once, and one at 2100 ms alerts again.
        // lastAlert is set before the ringer check, so a message in silent mode still starts the
        // two-second window.
        if (System.currentTimeMillis() - lastAlert < 2000) {
            return;
        }
        lastAlert = System.currentTimeMillis();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent mode skips both; vibrate mode still vibrates but gets no beep, which needs normal
        // mode.
        if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (settings == null || settings.vibrateOnMessage(message)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Waits 0 ms, vibrates 180 ms, pauses 80 ms, vibrates 120 ms; repeat index -1
                // plays the pattern once.
                vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            }
        }
        if ((settings == null || settings.beepOnMessage(message)) && audio != null
                && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            android.media.Ringtone tone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (tone != null) {
                tone.play();
            }
        }
    }

    /** Removes the notification of the conversation with id and forgets its unread count. */
    public void cancel(long id) {
        if (context == null || provider == null) {
            return;
        }
        // The conversation id goes through the provider's mapping so it matches the id the
        // notification was posted under.
        int notifyId = provider.toNotifyId(id);
        manager().cancel(notifyId);
        provider.removeUnread(notifyId);
    }

    /** Removes every notification of the kit (at logout). */
    public void reset() {
        if (context == null) {
            return;
        }
        // cancelAll removes every notification this app has posted, not only those posted here.
        manager().cancelAll();
        if (provider != null) {
            provider.clearUnread();
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
