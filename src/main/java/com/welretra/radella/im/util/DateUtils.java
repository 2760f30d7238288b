package com.welretra.radella.im.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/** The times shown above chat messages. */
public class DateUtils {
    /** Messages less than 5 minutes apart share one time label. */
    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < 5 * 60 * 1000;
    }

    /** "14:05" today, else the date and time in the user's format ("3/9/2024 14:05"). */
    public static String getTimestampString(Context context, Date date) {
        Calendar then = Calendar.getInstance(), now = Calendar.getInstance();
        then.setTime(date);
        String time = DateFormat.getTimeFormat(context).format(date);
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return time;
        }
        return DateFormat.getDateFormat(context).format(date) + " " + time;
    }
}
