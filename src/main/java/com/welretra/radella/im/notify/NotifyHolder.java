/*
 * Carries a NotifyType in a public mutable field; the enum has one constant.
 */
package com.welretra.radella.im.notify;

public class NotifyHolder {

    public enum NotifyType {
        NOTIFY_CONVERSATION_FRESH,
    }

    public NotifyType type;
}
