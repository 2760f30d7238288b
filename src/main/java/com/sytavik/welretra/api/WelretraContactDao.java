/*
 * Storage contract for WelretraContactUser records keyed by a long id: save, lookup, counts,
 * single and bulk deletes, and a Flowable stream of the full list.
 */
package com.sytavik.welretra.api;

import com.sytavik.welretra.protocol.model.WelretraContactUser;

import java.util.List;

public interface WelretraContactDao {

    void saveContact(WelretraContactUser contact);

    io.reactivex.Flowable<List<WelretraContactUser>> observeContacts();

    int getContactCount();

    int getContactCountFor(long id);

    WelretraContactUser getContact(long id);

    void clearContacts();

    void deleteContact(long id);

}
