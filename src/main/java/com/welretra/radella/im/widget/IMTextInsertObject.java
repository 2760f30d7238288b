package com.welretra.radella.im.widget;

/** A piece of text put into the chat input as one unit (a mention, say). */
public class IMTextInsertObject {
    private String objectText;

    public String getObjectText() {
        return objectText;
    }

    public void setObjectText(String objectText) {
        this.objectText = objectText;
    }
}
