/*
 * A row holding a chat id, a message id and message text, plus a timestamp.
 */
package com.sytavik.welretra.db;

public class IMDesignatedEntity extends Timestamp {

    public long chatId;

    public long messageId;

    public String message;

}
