package com.welretra.radella.im.easeui.model;

import android.graphics.drawable.Drawable;

/**
 * One expression of a set: its key text, its pictures (resource ids, drawables or texts for the
 * normal, pressed and focused states) and the set it belongs to.
 */
public class BigExpressionBean {
    public enum ExpressionType { NORMAL, BIG_EXPRESSION }

    private String text, normalText, pressedText, focusedText, key, code, setName, giftName;
    private int normalRes, pressedRes, focusedRes;
    private Drawable normalIcon, pressedIcon, focusedIcon;
    private ExpressionType type;
    private boolean recommended;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setNormalText(String normalText) {
        this.normalText = normalText;
    }

    public void setPressedText(String pressedText) {
        this.pressedText = pressedText;
    }

    public void setFocusedText(String focusedText) {
        this.focusedText = focusedText;
    }

    public void setNormalIcon(Drawable normalIcon) {
        this.normalIcon = normalIcon;
    }

    public void setPressedIcon(Drawable pressedIcon) {
        this.pressedIcon = pressedIcon;
    }

    public void setFocusedIcon(Drawable focusedIcon) {
        this.focusedIcon = focusedIcon;
    }

    public void setNormalRes(int normalRes) {
        this.normalRes = normalRes;
    }

    public void setPressedRes(int pressedRes) {
        this.pressedRes = pressedRes;
    }

    public void setFocusedRes(int focusedRes) {
        this.focusedRes = focusedRes;
    }

    /** The normal picture's resource id (0 when the set gives drawables or texts). */
    public int getIcon() {
        return normalRes;
    }

    public Drawable getNormalIcon() {
        return normalIcon;
    }

    public ExpressionType getType() {
        return type;
    }

    public void setType(ExpressionType type) {
        this.type = type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** The id that a big-expression message carries (the expression's code). */
    public String getExpressionId() {
        return code;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    /** The name of the expression's set. */
    public String getGroupName() {
        return setName;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }
}
