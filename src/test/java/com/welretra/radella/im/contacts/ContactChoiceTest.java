package com.welretra.radella.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.ChatFlow;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact picker for mentions, from the post publisher's "@": contacts found by a search
 * typed in Chinese characters (turned into pinyin), picked, and handed back as mentions.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactChoiceTest {

    @Test
    public void picksContactsFoundByPinyinAsMentions() {
        ChatFlow flow = new ChatFlow();
        flow.login("3001200501");
        flow.friend(900651, "Zara");
        flow.friend(900652, "Li Lei");
        // the "+" tab: the first three times the music chooser, then the publisher's gallery
        for (int i = 0; i < 4; i++) {
            flow.app.tab(2);
            KitFlow.tick(1);
        }
        // the publisher's category spinner selects as a device's does (Robolectric's shadow hands
        // its listener no view)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        PublishPostActivity publisher;
        try {
            publisher = Robolectric.buildActivity(PublishPostActivity.class, flow.started(PublishPostActivity.class)).setup().get();
            KitFlow.tick(1);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }

        publisher.findViewById(com.silkroadpk.meelan.R.id.add_contacts).performClick();
        ContactChoiceModeActivity picker = Robolectric.buildActivity(ContactChoiceModeActivity.class,
                ChatFlow.pending(publisher, ContactChoiceModeActivity.class)).setup().get();
        ChatFlow.shows(picker, "Zara");
        ((TextView) picker.findViewById(R.id.contacts_search)).setText("李");
        KitFlow.waitFor(() -> KitFlow.findText(picker.findViewById(R.id.contact_list), "Zara") == null);
        ListView list = ((IMContactList) picker.findViewById(R.id.contact_list)).getListView();
        ChatFlow.tapRow(list, "Li Lei");
        picker.findViewById(R.id.btnRight).performClick();
        ChatFlow.returnResult(publisher, picker);
        assertEquals("@Li Lei", ChatFlow.shows(publisher, "@Li Lei").getText().toString().trim());
    }
}
