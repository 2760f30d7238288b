package com.welretra.radella.im.chat.facechat;

/**
 * Plain data holder of a label, a user id and a level, with public fields and no behavior.
 */
public class FaceChatInfo {
    public String label;
    public long userId;
    public int level;
}
