/*
 * Checks how the members picker splits the friend list into sections. Eleven mutual friends are
 * made on the stubbed server, and a command sent over the stubbed IM is followed by a wait until
 * the contacts load. The picker is opened from the group-chat menu item on the conversations tab.
 * The private headers helper binds every item to read the section titles, and a search narrows the
 * list.
 */
package com.welretra.radella.ui.members;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.chat.ChatFlow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The members picker's sections: up to ten friends are one list; more are grouped under their
 * initials (a Chinese name under its pinyin), in order, "#" (no letter) last; a search lists the
 * names that start with it.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersPickerTest {

    @Test
    public void moreThanTenFriendsAreSectionedByInitial() {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200601");
        String[] names = {"Zara", "Amal", "Bilal", "Basma", "Omar", "Nadia", "Hana", "Karim", "李雷", "9lives", "Yusuf"};
        for (int i = 0; i < names.length; i++) {
            // Each name gets the id 900661 + i and follows in both directions, which makes it a
            // friend.
            flow.app.api.addUser(900661 + i, names[i]);
            flow.app.api.follow(me, 900661 + i);
            flow.app.api.follow(900661 + i, me);
        }
        flow.im.sendAs("900661", ImServer.command(String.valueOf(me), "{\"acttype\":2}"));
        // Wait until the contact list holds more than the eleven names.
        KitFlow.waitFor(() -> ContactManager.getInstance().getContacts().size() > names.length);

        flow.app.tab(1);
        shadowOf(flow.app.main).clickMenuItem(R.id.action_conversation_groupchat);
        MembersPickerActivity picker = Robolectric.buildActivity(MembersPickerActivity.class,
                flow.started(MembersPickerActivity.class)).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        // Eleven names, which is over ten, so they are sectioned. Bilal and Basma share B, 李雷 goes
        // under L by its pinyin, and "9lives" has no letter, so it goes under "#", last. That
        // gives ten headers.
        assertEquals("[A, B, H, K, L, N, O, Y, Z, #]", headers(list).toString());
        // The letter sidebar shows along with the sections.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.uisidebar).getVisibility());

        ((TextView) picker.findViewById(R.id.contacts_search)).setText("ba");
        // Lets the search's pending work run.
        KitFlow.waitFor(() -> true);
        // "ba" matches only Basma, not Bilal, so the list holds a single row and no header.
        assertEquals(1, list.getAdapter().getItemCount());
        ChatFlow.shows(picker, "Basma");
    }

    /** The section headers of the list, top to bottom. */
    private static List<String> headers(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A holder is created and bound for every position, not just the children on screen,
            // so headers scrolled out of view count too.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            // The view type is the layout id, so header rows are known by their layout.
            if (list.getAdapter().getItemViewType(i) == R.layout.cell_member_sectionheader) {
                out.add(((TextView) holder.itemView.findViewById(R.id.textView)).getText().toString());
            }
        }
        return out;
    }
}
