/*
 * Gives users and groups one list-item shape with an id, type, name and avatar, and keeps the
 * object each item came from in source.
 */
package com.welretra.radella.model;

import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.qun.QunRecord;

import java.util.ArrayList;
import java.util.List;

public class ContactItem {
    private long userId;
    /**
     * 0 for a contact user and 1 for a group record, as the two converting constructors set it.
     */
    private int type;
    private String name;
    private String avatar;
    private Object source;

    public long getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Object getSource() {
        return source;
    }

    /**
     * Builds an item from bare values, leaving source null.
     */
    public ContactItem(long userId, int type, String name, String photoUrl) {
        this.userId = userId;
        this.type = type;
        this.name = name;
        this.avatar = photoUrl;
    }

    /**
     * Keeps the contact object as source so callers can reach fields the item does not copy.
     */
    public ContactItem(WelretraContactUser contact) {
        this.userId = contact.getUserid();
        this.type = 0;
        this.name = contact.getNickname();
        this.avatar = contact.getAvatar();
        source = contact;
    }

    public ContactItem(QunRecord contact) {
        // A group's qunid fills userId, so the id has meaning only together with type.
        this.userId = contact.qunid;
        this.type = 1;
        this.name = contact.groupname;
        this.avatar = contact.groupthumbheadurl;
        source = contact;
    }

    /**
     * Keeps only WelretraContactUser and QunRecord elements, in order, and drops any other element. A
     * null list gives an empty list, never null.
     */
    public static List<ContactItem> toContactItems(List<Object> list) {
        List<ContactItem> res = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof WelretraContactUser) {
                    res.add(new ContactItem((WelretraContactUser) item));
                } else if (item instanceof QunRecord) {
                    res.add(new ContactItem((QunRecord) item));
                }
            }
        }
        return res;
    }
}
