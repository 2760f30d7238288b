/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The client's log: the Android log, and a file that EMClient.compressLogs packs. */
public class EMLog {
    public static boolean debugMode;
    private static File file;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    /** The log file: one per process in the temp folder. */
    public static synchronized File file() {
        if (file == null) {
            file = new File(System.getProperty("java.io.tmpdir"), "hyphenate-" + android.os.Process.myPid() + ".log");
        }
        return file;
    }

    private static synchronized void write(String level, String tag, String msg) {
        try (FileWriter w = new FileWriter(file(), true)) {
            w.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("EMLog", e);
        }
    }
}
