/*
 * Holds one expression entry as public fields, with no behaviour of its own.
 */
package com.welretra.radella.im.expression;

public class ExpressionItem {
    public int iconRes;
    public int hoverRes;
    public String key;
    public String label;
    public int sortOrder;
}
