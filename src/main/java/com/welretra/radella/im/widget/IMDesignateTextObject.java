package com.welretra.radella.im.widget;

/** A mention ("@name") in the chat input, with the id of the user it names. */
public class IMDesignateTextObject extends IMTextInsertObject {
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
