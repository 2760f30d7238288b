package com.welretra.radella.im.chat.facechat;

/**
 * Status 0 is saved as a summary message; any other status is saved as a failed tip.
 */
public class FaceChatRecord {

    public int status;
    public String text;
    /** The call kind (3 voice, 4 video) of a request turned away as busy; 0 when not known. */
    public int type;

    public FaceChatRecord(int status, String text) {
        this.status = status;
        this.text = text;
    }
}
