/*
 * Keeps the launcher badge number in step with unread messages by persisting two integers through
 * ConversationHelper: a stored new-message total and a counter of push-delivered messages.
 * updateBadgeWithNotification handles each notification. On most devices it adds the two, saves
 * the sum as the new total, zeroes the counter and applies the badge through applyBadgeCount. On
 * the manufacturer matched by its first branch, the count goes to ShortcutBadger with the
 * notification instead. setOppoBadge and hasBroadcastReceiver give a second manufacturer a badge
 * channel that is either a broadcast or a content-provider call.
 */
package com.welretra.radella.im.badge;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.welretra.radella.im.util.ConversationHelper;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeUtils {

    /**
     * Saves newMessageCount as the new total and zeroes the push counter, so pushes already folded
     * into this total are not added again on the next update. Devices matching the second
     * manufacturer string get no badge call here; every other device not matched by the first uses
     * ShortcutBadger.
     */
    private static void applyBadgeCount(Context context, int newMessageCount) {
        saveNewMessageCount(context, newMessageCount);
        resetFcmCount(context);
        if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            setOppoBadge(context, newMessageCount);
        } else if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            ShortcutBadger.applyCount(context, newMessageCount);
        }
    }

    /**
     * Zeroes the push counter and clears the badge through ShortcutBadger, whatever the
     * manufacturer.
     */
    public static void removeBadge(Context context) {
        resetFcmCount(context);
        ShortcutBadger.removeCount(context);
    }

    public static void updateBadgeWithNotification(Context context, Notification notification,
            boolean fcm) {
        // We need special process for MIUI(Xiaomi),
        // MIUI will handler badge self, we just inform it.
        // Another phones, we will handler it.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            setBadgeWithNotification(context, notification, fcm);
        } else {
            // Example: stored total 3, push counter 0, fcm true. countFcmMessage raises the
            // counter to 1 and returns it, so 4 is applied and saved, and the counter goes back to
            // 0.
            int im = getNewMessageCount(context);
            int senderCount = countFcmMessage(context, fcm);
            applyBadgeCount(context, im + senderCount);
        }
    }

    private static void setBadgeWithNotification(Context context, Notification notification,
            boolean fcm) {
        // Adds one to the stored total for a push message but does not save the result back.
        int newMessageCount = getNewMessageCount(context);
        ShortcutBadger.applyNotification(context, notification, fcm ? newMessageCount + 1 : newMessageCount);
    }

    public static void saveNewMessageCount(Context context, int count) {
        ConversationHelper.putInt(context, "IM_DB_NEW_MESSAGE_COUNT", count);
    }

    private static int getNewMessageCount(Context context) {
        return ConversationHelper.getInt(context, "IM_DB_NEW_MESSAGE_COUNT", 0);
    }

    /**
     * Returns the push counter; when isNewMessage is true it is first incremented and the new
     * value persisted.
     */
    private static int countFcmMessage(Context context, boolean isNewMessage) {
        int fcmCount = ConversationHelper.getInt(context, "FCM_IM_COUNT", 0);
        if(isNewMessage){
            ConversationHelper.putInt(context, "FCM_IM_COUNT", ++fcmCount);
        }
        return fcmCount;
    }

    private static void resetFcmCount(Context context) {
        ConversationHelper.putInt(context, "FCM_IM_COUNT", 0);
    }



    public static void setOppoBadge(Context context, int badgeNumber) {
        // Zero is turned into -1 before it goes into both extras and the provider call.
        if (badgeNumber == 0) {
            badgeNumber = -1;
        }
        try {
            Intent intent = new Intent("com.oppo.unsettledevent");
            intent.putExtra("pakeageName", context.getPackageName());
            intent.putExtra("number", badgeNumber);
            intent.putExtra("upgradeNumber", badgeNumber);

            // The broadcast is used only when some receiver resolves for it; otherwise the count
            // goes to the badge content provider, and a failure there is logged with the intent
            // text.
            if (BadgeUtils.hasBroadcastReceiver(context, intent)) {
                context.sendBroadcast(intent);
            } else {
                try {
                    Bundle extras = new Bundle();
                    extras.putInt("app_badge_count", badgeNumber);
                    context.getContentResolver().call(
                            Uri.parse("content://com.android.badge/badge"),
                            "setAppBadgeCount", null, extras);
                } catch (Throwable ex) {
                    Log.e("OPPO Badge error",
                            "unable to resolve intent: " + intent.toString());
                }
            }
        } catch (Exception e) {
            // Exceptions from building or sending the broadcast stop here and are logged, so they
            // do not reach callers.
            e.printStackTrace();
            Log.e("OPPO Badge error", "set Badge failed");
        }
    }

    /**
     * True when the package manager resolves at least one broadcast receiver for the intent; a
     * null result counts as none.
     */
    public static boolean hasBroadcastReceiver(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolvedIntent = packageManager.queryBroadcastReceivers(intent, 0);
        return (resolvedIntent != null && resolvedIntent.size() > 0);
    }
}
