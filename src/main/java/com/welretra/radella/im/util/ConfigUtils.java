package com.welretra.radella.im.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads settings from an XML resource of entries {@code <item name="key">value</item>}.
 */
public class ConfigUtils {
    /** The text of the entry named key; null when there is none. */
    public static String getValue(Context context, int xmlRes, String key) {
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && key.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            ImLog.error("ConfigUtils", "cannot read " + key + ": " + e);
        } finally {
            parser.close();
        }
        return null;
    }
}
