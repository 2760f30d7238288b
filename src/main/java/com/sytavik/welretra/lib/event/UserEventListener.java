/*
 * Callbacks UserEventRegistry drives: consume filters IntValue events, the rest report session
 * changes.
 */
package com.sytavik.welretra.lib.event;

import com.sytavik.welretra.event.IntValue;

public interface UserEventListener {
    boolean consume(IntValue value);
    void onSyncState(int state);
    void onLocalOnly();
    void onRemoteOnly();
    void onBothChanged();
}
