/*
 * Log event record with a type, a type name and an extend string.
 */
package com.sytavik.welretra.protocol.model;

public class LogEvent {
    public String type;
    public String typename;
    public String extend;
}
