/*
 * Keeps one pending service intent that fires the tick action on the account service 20 minutes
 * ahead, and answers whether the app is currently in front. scheduleTick cancels any earlier alarm
 * before setting a new one, so repeated calls push the tick back rather than stacking alarms.
 */
package com.sytavik.accountkit.internal.request;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.sytavik.accountkit.MenaAccountKitService;

public class AlarmScheduler {
    public static void start(Context ctx) {
        scheduleTick(ctx);
    }

    /**
     * A PendingIntent built from the same intent and request code 0 matches the alarm scheduleTick
     * set, since AlarmManager compares the intent, not the object.
     */
    private static void cancelTick(Context ctx) {
        Intent intent = buildTickIntent(ctx);
        PendingIntent op = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        op.cancel();

        AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(op);
    }

    private static Intent buildTickIntent(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("com.mean.accountkit.service.tick");
        intent.setClass(ctx, MenaAccountKitService.class);

        return intent;
    }

    public static void scheduleTick(Context ctx) {
        cancelTick(ctx);

        Intent intent = buildTickIntent(ctx);
        PendingIntent op = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // 20 minutes
        final long delay = 1200000L;

        AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        long elapsedBase = SystemClock.elapsedRealtime();
        // ELAPSED_REALTIME counts from boot, so wall-clock changes do not move the tick; it does
        // not wake a sleeping device and is delivered once the device wakes.
        alarm.set(AlarmManager.ELAPSED_REALTIME, elapsedBase + delay, op);
    }

    public static boolean isInForeground(Context ctx) {
        // The running-task check is used only before Lollipop and only with GET_TASKS granted; if
        // it throws, control drops to the process-importance check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int perm = android.support.v4.content.ContextCompat.checkSelfPermission(ctx, "android.permission.GET_TASKS");
            if (perm == PackageManager.PERMISSION_GRANTED) {
                try {
                    ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);

                    ComponentName topActivity = info.topActivity;
                    String pkg = ctx.getPackageName();
                    return pkg.equals(topActivity.getPackageName());
                } catch (Exception ex) {
                    // ignore this exception
                }
            }
        }

        // getMyMemoryState fills in this process's importance; foreground or visible counts as in
        // front.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return true;
        }

        // Otherwise the result is true whenever the keyguard is not restricting input, so an
        // unlocked screen counts as foreground; it is false when the device is locked or the check
        // throws.
        try {
            KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            return !km.inKeyguardRestrictedInputMode();
        } catch (Exception ex) {
            // ignore
        }

        return false;
    }
}
