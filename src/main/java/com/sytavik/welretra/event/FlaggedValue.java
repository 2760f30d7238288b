/*
 * Value tagged with a bit flag chosen by its factory: simple sets bit 0 (1), marked sets bit 4
 * (16), and withText sets bit 8 (256) and stores the text. The private constructor means only
 * these factories create instances, and each sets exactly one bit.
 */
package com.sytavik.welretra.event;

/**
 * 带有状态的对象
 */
public class FlaggedValue {

    private int flags;

    public Object value;

    private FlaggedValue() {
    }

    public static FlaggedValue simple() {
        FlaggedValue result = new FlaggedValue();
        result.flags |= 1;
        return result;
    }

    public static FlaggedValue marked() {
        FlaggedValue result = new FlaggedValue();
        result.flags |= (1 << 4);
        return result;
    }

    public static FlaggedValue withText(String text) {
        FlaggedValue result = new FlaggedValue();
        result.flags |= (1 << 8);
        result.value = text;
        return result;
    }

    public int getFlags() {
        return flags;
    }
}
