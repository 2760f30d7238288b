/*
 * Pairs a group id with a message and checks the message length against MaxMsgLen.
 */
package com.sytavik.welretra.protocol.model.Qun;

public class QunAdmission extends QunID {

    public static final int ResultCodeWaiting = 32002;
    public static final int ResultCodeExist = 32006;
    public static final int ResultCodeFailed = 32003;
    public static final int MaxMsgLen = 50;//长度不超过50个字符

    public String validmessage;

    public boolean isValidMsg() {
        // A null message passes; 50 characters pass and 51 fail.
        return validmessage == null || validmessage.length() <= MaxMsgLen;
    }
}
