/*
 * Gives a PRIMARY-strength Collator, which ignores case and accents, for the locale, or for
 * English when it is null.
 */
package com.sytavik.accountkit.ui.util;

import java.text.Collator;
import java.util.Locale;

public class CollatorFactory {

  public static Collator getCollator(Locale locale) {
    Collator collator = Collator.getInstance(locale != null ? locale : Locale.ENGLISH);

    collator.setStrength(Collator.PRIMARY);
    return collator;
  }
}
