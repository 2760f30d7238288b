/*
 * Sends face-chat analytics events tagged with the current user id and manages a looping ringtone
 * player. Each report method builds its event through a different MessageReporter factory and
 * swallows any failure. The ringtone must be prepared before it is played. Stopping releases the
 * player, so it must be prepared again before the next play.
 */
package com.welretra.radella.im.chat.facechat;

import android.content.Context;
import android.media.MediaPlayer;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.dto.MessageReporter;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.welretra.radella.im.R;

public class FaceChatEventRecorder {

    private MediaPlayer player;

    /**
     * Assumes the application object implements AppComponent; otherwise the cast throws, and
     * inside the report methods that is caught.
     */
    public long getCurrentUserId(Context context) {
        return ((AppComponent) context.getApplicationContext()).getUserStore().getCurrentUid();
    }

    /**
     * Abnormal event: carries room type and category in addition to the session id and direction.
     */
    public void reportSessionEvent(Context context, String ref, long matchSessionId,
                                   int roomType,
                                   int dir,
                                   String category,
                                   long timestamp) {
        try {
            AnalyticsApiKt.imFaceChatEvent(context, MessageReporter.createAbnormalEvent(
                    context, ref, getCurrentUserId(context),
                    matchSessionId, roomType, dir, category), timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportCallEvent(
            Context context,
            String ref,
            long matchSessionId,
            int dir,
            long timestamp
    ) {
        try {
            AnalyticsApiKt.imFaceChatEvent(context, MessageReporter.createSimpleEvent(
                    context, ref, getCurrentUserId(context),
                    matchSessionId, dir), timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as reportCallEvent, plus a duration in milliseconds.
     */
    public void reportCallTiming(
            Context context,
            String ref,
            long matchSessionId,
            int dir,
            long milliSeconds,
            long timestamp
    ) {
        try {
            AnalyticsApiKt.imFaceChatEvent(context, MessageReporter.createExtraEvent(
                    context, ref, getCurrentUserId(context),
                    matchSessionId, dir, milliSeconds), timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaPlayer.create returns null when the resource cannot be opened. setLooping then throws,
     * which is caught, leaving player null. The player loops until stopRingtone.
     */
    public void prepareRingtone(Context context){
        try {
            player = MediaPlayer.create(context, R.raw.call);
            player.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a successful prepareRingtone the player is null, and start throws; the exception is
     * only printed.
     */
    public void playRingtone() {
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check makes repeated calls no-ops once the player has been released.
     */
    synchronized public void stopRingtone() {
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
