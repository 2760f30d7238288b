/*
 * Scans a text for keys of the form "[(...)]" and lays each key the emoji provider knows under its
 * picture, keeping the key's characters in the text.
 */
package com.welretra.radella.im.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.easeui.model.BigExpressionBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows expression keys in a text ("[(m1)]") as their pictures. */
public class EaseSmileUtils {
    /**
     * Matches "[(", one or more characters that are neither ']' nor ')', then ")]"; in "hi [(m1)]"
     * the match spans offsets 3 to 9.
     */
    private static final Pattern KEY = Pattern.compile("\\[\\([^\\]\\)]+\\)\\]");

    public static CharSequence getSmiledText(Context context, CharSequence text) {
        Spannable out = new SpannableString(text == null ? "" : text);
        EaseManager.EaseEmojiconProvider provider = EaseManager.getInstance().getEmojiProvider();
        // Without a provider the text comes back unchanged, only wrapped as a spannable; a null
        // text gives an empty one.
        if (provider == null) {
            return out;
        }
        Matcher m = KEY.matcher(out);
        while (m.find()) {
            BigExpressionBean bean = provider.findEmojicon(m.group());
            // An unknown key, or an icon id of 0, leaves the key showing as plain text.
            if (bean != null && bean.getIcon() != 0) {
                out.setSpan(new ImageSpan(context, bean.getIcon()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return out;
    }
}
