/*
 * Checks AccountStore's ordering and limits with accounts built from JSON: the listing keeps only
 * the five newest by their millis field, newest first, and leaves guests out, while getBestAccount
 * can still return a guest.
 */
package com.sytavik.accountkit.internal.account;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    /**
     * One day in milliseconds, held as a long so that products with it do not overflow an int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static Account account(String id, int type, long millis) throws Exception {
        return Account.fromJson(new JSONObject()
                .put("id", id).put("type", type).put("name", "name" + id).put("sign", "s" + id)
                .put("millis", millis));
    }

    @Test
    public void keepsTheFiveNewestBestFirstEvenMonthsApart() throws Exception {
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        long now = 1_700_000_000_000L;
        // saved out of order, 30 days apart: more than an int of milliseconds
        for (int i : new int[] {3, 0, 5, 1, 4, 2}) {
            // i * 30 is an int, but multiplying by the long DAY makes the offset long: for i = 5
            // it is 150 days, 12,960,000,000 ms, beyond Integer.MAX_VALUE; u5 is the oldest and is
            // the one left out.
            store.saveAccount(account("u" + i, 1, now - i * 30 * DAY));
        }

        List<String> ids = new ArrayList<>();
        for (Account a : store.getAllAccounts()) {
            ids.add(a.getId());
        }

        assertEquals("[u0, u1, u2, u3, u4]", ids.toString());
        assertEquals("u0", store.getBestAccount().getId());
    }

    @Test
    public void guestsAreKeptButNotListed() throws Exception {
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        store.saveAccount(account("mobile", 1, 1000));
        // The guest is saved with the later millis, so it is the best account even though the
        // listing holds only the mobile one.
        store.saveAccount(account("guest", 8, 2000));

        assertEquals(1, store.getAllAccounts().size());
        assertEquals("mobile", store.getAllAccounts().get(0).getId());
        assertEquals("guest", store.getBestAccount().getId());
    }
}
