package com.welretra.radella.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Tells the app's main process from its other processes (a process's name is the package name,
 * plus ":suffix" for the others).
 */
public class ProcessUtils {

    /**
     * True only when this process is known by a name other than the package name. A process whose
     * name cannot be found counts as the main one.
     */
    public static boolean isOtherProcess(Context context) {
        String name = getProcessName(context);
        return name != null && !name.equals(context.getPackageName());
    }

    private static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
