/*
 * EventBus event carrying one flag; LoginAwareActivity acts only when connected is true.
 */
package com.sytavik.welretra.lib.event;

public class ImConnectionEvent {
    public boolean connected;
    public ImConnectionEvent (boolean connected) {
        this.connected = connected;
    }
}
