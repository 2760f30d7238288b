package com.welretra.radella.im.easeui;

import com.hyphenate.EMGroupChangeListener;

/** A group listener that ignores each event its subclass does not handle. */
public abstract class EaseGroupChangeListener implements EMGroupChangeListener {
    @Override
    public void onUserRemoved(String groupId, String groupName) {
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
    }
}
