package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.chat.ChatActivity;
import com.silkroadpk.meelan.AppFlow;
import com.welretra.radella.im.contacts.ContactsActivity;
import com.welretra.radella.im.contacts.IMContactList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The contacts list (API 10, with the official account), a chat opened from it, following and unfollowing (API 9). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The footer row's text (the list's last row, which may be off screen). */
    private static String footer(ContactsActivity page) {
        ListView list = ((IMContactList) page.findViewById(R.id.contact_list)).getListView();
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    @Test
    public void listsContactsAndFollowsAndUnfollows() throws Exception {
        ImFlow flow = new ImFlow();
        long me = flow.login();
        long amal = flow.otherUser(900201, "Amal"), bilal = flow.otherUser(900202, "Bilal");
        flow.api.follow(me, amal);
        ContactManager.getInstance().refresh();
        KitFlow.waitFor(() -> ContactManager.getInstance().isMyContact(amal));

        // the messages tab's contacts button
        flow.flow.tab(1).getView().findViewById(R.id.contacts_image).performClick();
        ActivityController<ContactsActivity> controller =
                Robolectric.buildActivity(ContactsActivity.class, AppFlow.started(ContactsActivity.class)).setup();
        ContactsActivity page = controller.get();
        View root = page.getWindow().getDecorView();
        KitFlow.waitFor(() -> KitFlow.findText(root, "Amal") != null);
        assertNotNull(KitFlow.findText(root, "Team"));
        // the footer counts every row, the official account too
        assertEquals("2 contacts", footer(page));

        // a tap on a contact opens the chat with him
        ListView list = ((IMContactList) page.findViewById(R.id.contact_list)).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (KitFlow.findText(list.getChildAt(i), "Amal") != null) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        Intent chat = AppFlow.started(ChatActivity.class);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(amal, chat.getLongExtra("userId", 0));

        // following Bilal (as the follow button does) adds him here and on the server
        int rows = list.getAdapter().getCount();
        ApiResponse<?> follow = ContactManager.getInstance().follow(FollowParam.follow(bilal)).blockingFirst();
        assertEquals(0, follow.getCode());
        // the page reloads its contacts; the list that the adapter reads changes on the main
        // thread only, not while that thread waits
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(rows, list.getAdapter().getCount());
        assertTrue(flow.api.following(me).contains(bilal));
        KitFlow.waitFor(() -> KitFlow.findText(root, "Bilal") != null);
        KitFlow.waitFor(() -> "3 contacts".equals(footer(page)));

        // unfollowing Amal takes her out; she is kept as someone the user unfollowed
        ContactManager.getInstance().follow(new FollowParam(amal, FollowParam.UN_FOLLOW)).blockingFirst();
        assertFalse(flow.api.following(me).contains(amal));
        assertFalse(ContactManager.getInstance().isMyContact(amal));
        assertTrue(ContactManager.getInstance().isUnFollower(amal));
        KitFlow.waitFor(() -> KitFlow.findText(root, "Amal") == null);

        // turned on its side, the page is made again: it still shows one contacts list
        controller.recreate();
        KitFlow.waitFor(() -> true);
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
    }
}
