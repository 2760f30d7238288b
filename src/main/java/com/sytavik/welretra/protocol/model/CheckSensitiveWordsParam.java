/*
 * Request body carrying the text content to check for sensitive words.
 */
package com.sytavik.welretra.protocol.model;

public class CheckSensitiveWordsParam {

    public String content;
}
