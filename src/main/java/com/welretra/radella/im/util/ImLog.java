package com.welretra.radella.im.util;

import com.hyphenate.util.EMLog;

/** The IM module's log; it goes to the IM client's log, which CmdActionHandler can upload. */
public class ImLog {
    public static void info(String tag, String msg) {
        EMLog.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        EMLog.e(tag, String.valueOf(msg));
    }
}
