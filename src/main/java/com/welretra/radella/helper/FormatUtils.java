package com.welretra.radella.helper;

import android.content.Context;

import com.silkroadpk.meelan.R;

public class FormatUtils {


    /**
     * Counts below the resource base are shown raw with style 1. Otherwise count / base is shown
     * with style 2: below ten times the base with one decimal unless the remainder is under a tenth
     * of the base (base 1000: 2,500 gives "2.5", 2,050 gives "2"), above that truncated. The
     * prefix is added only when showLabel is set.
     */
    public static String formatFans(Context context, long count, boolean showLabel) {

        String desc = showLabel ? context.getString(R.string.fans_desc_prefix) :"";

        int kStyle = R.string.fans_desc_style_2;

        // The base comes from resources, so it can differ by configuration. It must not be 0,
        // because count / base divides by it.
        int base = context.getResources().getInteger(R.integer.fans_count_base);

        int po = base / 10;

        String param;
        if (count < base) {
            kStyle = R.string.fans_desc_style_1;

            param = String.valueOf(count);
        } else if (count < base * 10) {
            if (count % base < po)
                param = String.format("%d", count / base);
            else {
                float value = (float) count / base;
                param = String.format("%.1f", value);
            }
        } else
            param = String.valueOf(count / base);

        return desc + String.format(context.getString(kStyle), param);
    }


    /**
     * Values under 100 keep the meter format unchanged. From 100 up they are converted to
     * kilometers, using km1 below 10,000 and km0 from there, e.g. 2,500 is passed to km1 as 2.5.
     */
    public static String formatDistance(Context context, double distance) {

        int fmt = R.string.fmt_distance_meter;

        if (distance >= 100) {
            if (distance < 10000) {
                fmt = R.string.fmt_distance_km1;
                distance = distance / 1000.;
            } else {
                fmt = R.string.fmt_distance_km0;
                distance = distance / 1000.;
            }
        }

        return context.getString(fmt, distance);
    }

    /**
     * Returns 0 for any gender other than 1 or 2, so callers must treat 0 as "no icon".
     */
    public static int getFemaleWhiteIcon(int gender) {
        int iconID = R.mipmap.gender_female_white;

        if (gender == 2)
            iconID = R.mipmap.gender_female_white;
        else if (gender == 1)
            iconID = R.mipmap.gender_male_white;
        else
            iconID = 0;
        return iconID;
    }

    public static int getGenderIcon(int gender) {

        int iconID = R.mipmap.gender_female;

        if (gender == 2)
            iconID = R.mipmap.gender_female;
        else if (gender == 1)
            iconID = R.mipmap.gender_male;
        else
            iconID = 0;
        return iconID;
    }

}
