/*
 * Resolves a Ease contact name to a contact by parsing it as a numeric user id; a non-numeric name
 * throws NumberFormatException.
 */
package com.welretra.radella.im.notification;

import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.easeui.EaseManager;

public class ContactUserProvider implements EaseManager.EaseContactProvider {
    @Override
    public WelretraContactUser getContactUser(String username) {
        return ContactManager.getInstance().getContact(Long.valueOf(username));
    }
}
