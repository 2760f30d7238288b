/*
 * Returns an index letter for a name: the first character is converted with the Pinyin helper, the
 * six hamza and alef variants listed are folded to plain alef U+0627, and anything else is
 * uppercased. The name must be non-empty, and an empty conversion gives null.
 */
package com.sytavik.welretra.util;

import android.text.TextUtils;

public class NameInitialUtils {

    public static String initialOf(String name) {
        String letter = com.github.promeg.pinyinhelper.Pinyin.toPinyin(name.charAt(0));
        if (TextUtils.isEmpty(letter)) {
            return null;
        }

        switch (letter.charAt(0)) {
            case 0x0623: //أ
            case 0x0626: //ئ
            case 0x0622: //آ
            case 0x0621: //ء
            case 0x0625: //إ
            case 0x0624: //ؤ
                letter = "\u0627";
                break;
            default:
                letter = letter.substring(0, 1).toUpperCase();
                break;
        }
        return letter;
    }
}
