/*
 * Pairs an integer code with a text string in package-private fields.
 */
package com.welretra.radella.ui.user;

public class UserLabel{
    int code;
    String text;
}
