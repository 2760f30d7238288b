/*
 * Process-wide holder of two boolean flags, enabled and pending, reached through one instance
 * created when the class loads. Both flags start false, and reset clears both again.
 */
package com.sytavik.welretra.lib.state;

public class ToggleState {
    private static ToggleState sInstance = new ToggleState();
    private boolean enabled;
    private boolean pending;

    private ToggleState() {
        reset();
    }

    public static ToggleState getInstance() {
        return sInstance;
    }

    public void reset() {
        enabled = false;
        pending = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
