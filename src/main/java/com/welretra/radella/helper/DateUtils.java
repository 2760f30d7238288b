/*
 * Formats and parses timestamps with SimpleDateFormat in the locale of the context's resource
 * configuration, and turns a past timestamp into a relative phrase. formatTimeAgo uses hard-coded
 * Arabic strings when LocaleManager reports language 2 and string resources otherwise. For
 * anything a week or older it falls back to formatTime with dateFormat.
 */
package com.welretra.radella.helper;

import android.content.Context;

import com.sytavik.welretra.util.LocaleManager;
import com.silkroadpk.meelan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Shared patterns that callers and the methods below pass to SimpleDateFormat.
	 */
	public static String timeFormat = "HH:mm";
	public static String dateFormat = "yyyy-MM-dd";
	public static String dateTimeFormat = "yyyy-MM-dd HH:mm";
	public static String isoFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static String dotDateFormat = "yyyy.MM.dd";


    private static boolean isArabic(Context context) {
        int lang = LocaleManager.getLanguage(context);

        if (lang == 2)
            return true;
        else
            return false;
    }

	/**
	 * Null or 0 yields null, whereas formatDate returns an empty string for the same input.
	 */
	public static String formatTime(Context context, String format, Long timeStamp) {
		if (timeStamp == null || timeStamp == 0) {
			return null;
		} else {
			Locale locale = context.getResources().getConfiguration().locale;
			// Creates a new formatter on each call, so no formatter instance is shared between
			// threads.
			SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
            return sdf.format(new Date(timeStamp));
		}
	}

    public static String formatDate(Context context,Long timeStamp) {
        if (timeStamp == null || timeStamp == 0) {
            return "";
        } else {
            Locale locale = context.getResources().getConfiguration().locale;
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, locale);
            return sdf.format(new Date(timeStamp));
        }
    }

	public static long parseTime(Context context, String format, String timeStr) {
		Locale locale = context.getResources().getConfiguration().locale;
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		Date date = null;
		try {
			date = sdf.parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure is logged and reported as -1.
		return (date != null ? date.getTime() : -1);
	}

	public static String formatTimeAgo(Context context, long timestamp) {

        StringBuffer temp = new StringBuffer();
        Locale locale = context.getResources().getConfiguration().locale;
        // A zero timestamp is treated as unknown and shown as the long-ago phrase.
        if (timestamp == 0) {
            if (isArabic(context)) {
                return "منذ زمن بعيد";
            } else
                return context.getString(R.string.long_long_ago);
        }



        Calendar now = Calendar.getInstance();
        int dayOfToday = now.get(Calendar.DAY_OF_MONTH);
		// Integer division truncates: a timestamp 150,000 ms old gives 150 seconds, which lands in
		// the minutes bucket as 2.
		long deltaSeconds = (now.getTimeInMillis() - timestamp)/1000;

        // A timestamp in the future gives a non-positive delta and reads as just now.
        if (deltaSeconds <= 0) {
            if (isArabic(context)) {
                return temp.append("الآن").toString();
            } else
                return temp.append(context.getString(R.string.just_now)).toString();
        }

		if(deltaSeconds > 0 && deltaSeconds < 60) {
            if (isArabic(context)) {
                return temp.append("الآن").toString();
            } else
                return temp.append(context.getString(R.string.just_now)).toString();

		} else if(deltaSeconds >= 60 && deltaSeconds < 3600) {

            if (isArabic(context)) {
                // Whole minutes, truncated: 3,599 seconds shows as 59.
                return temp.append(String.format("قبل %d دقيقة", deltaSeconds / 60)).toString();
            } else
                return temp.append(String.format(locale, context.getString(R.string.mint_ago), deltaSeconds / 60)).toString();
		} else if(deltaSeconds >= 3600 && deltaSeconds < 86400) {

            if (isArabic(context)) {
                // 7,500 seconds gives 7,500 / 3,600 = 2 hours.
                return temp.append(String.format("قبل %d ساعة", deltaSeconds / 3600)).toString();
            } else
                return temp.append(String.format(locale, context.getString(R.string.hr_ago), deltaSeconds / 3600)).toString();
		} else if(deltaSeconds >= 86400 && deltaSeconds < 86400*7) {

            // Covers one day up to just under seven: 200,000 seconds gives 2 days.
            int day = (int) (deltaSeconds/86400);

            if (isArabic(context)) {
                return temp.append(String.format("قبل %d يوم", day)).toString();
            } else
                return temp.append(String.format(locale, context.getString(R.string.day_ago), day)).toString();

        } else if(deltaSeconds >= 86400*7) {

            // At 604,800 seconds or more the calendar date is shown in dateFormat instead of a
            // count.
            return formatTime(context, dateFormat, timestamp);

		} else {
			return formatTime(context, dateFormat, timestamp);
		}
	}

 
}
