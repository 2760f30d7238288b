/*
 * Received message notice with a generic attr payload. Equals and hashCode use only messageId, so
 * notices sharing one id collapse into one entry in hash sets.
 */
package com.sytavik.welretra.protocol.model;

public class MessageNotifyInfo<T> {
    public long senderId;
    public long receiverId;
    public long conversationId;
    public String message;
    public long time;
    public int messageType;
    public int chatType;
    public String messageId;
    public T attr;

    @Override
    public int hashCode() {
        // A null messageId makes this method and equals throw NullPointerException.
        return messageId.hashCode() * 17;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MessageNotifyInfo)) {
            return false;
        }
        return this.messageId.equals(((MessageNotifyInfo) o).messageId);
    }

}
