/*
 * Answers the notification setting queries from the Role of the current session, ignoring the
 * message passed in. Each query reads the session again through SessionManager, so it reflects the
 * session at call time. When there is no session, a new Role with every flag set to true is used,
 * so notifications, sounds, vibration, strangers and details are all allowed.
 */
package com.welretra.radella.im.notification;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.response.RoleSession;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.easeui.EaseManager;

public class NotificationSettingsProvider implements EaseManager.EaseSettingsProvider {

    @Override
    public boolean allowMessageNotification(EMMessage message) {
        return getRole().allowMessageNotification;
    }

    @Override
    public boolean beepOnMessage(EMMessage message) {
        return getRole().beepOnMessage;
    }

    @Override
    public boolean vibrateOnMessage(EMMessage message) {
        return getRole().vibrateOnMessage;
    }

    @Override
    public boolean allowStrangerMessage() {
        return getRole().allowStrangerMessage;
    }

    @Override
    public boolean showMessageDetail() {
        return getRole().showMessageDetail;
    }

    @Override
    public boolean isEnabled() {
        // Always enabled, whatever the role says.
        return true;
    }

    private Role getRole() {
        RoleSession session = SessionManager.fromContext(ImManager.getInstance().getContext()).getSession();

        if (session == null) {
            return defaultRole();
        }
        return session.role;
    }

    private Role defaultRole() {
        Role role = new Role();
        role.allowMessageNotification = true;
        role.allowStrangerMessage = true;
        role.showMessageDetail = true;
        role.beepOnMessage = true;
        role.vibrateOnMessage = true;

        return role;
    }
}
