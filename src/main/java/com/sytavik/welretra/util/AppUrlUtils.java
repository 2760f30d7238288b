/*
 * Adds nothing; it exposes UrlUtils.resolveUrl under this name.
 */
package com.sytavik.welretra.util;

public class AppUrlUtils extends UrlUtils {
}
