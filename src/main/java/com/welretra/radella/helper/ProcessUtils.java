package com.welretra.radella.helper;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells the app's main process (named like the package) from its other processes.
 */
public class ProcessUtils {

    public static boolean isOtherProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return !context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }
}
