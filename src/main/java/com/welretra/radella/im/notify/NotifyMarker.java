/*
 * Empty class with only a public no-argument constructor and no state.
 */
package com.welretra.radella.im.notify;

public class NotifyMarker {

    public NotifyMarker() {
    }
}
