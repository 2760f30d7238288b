/*
 * Request body for a random match, carrying only an integer chat type.
 */
package com.sytavik.welretra.protocol.model;

public class RandomMatchParam {

    public int chattype;
}
