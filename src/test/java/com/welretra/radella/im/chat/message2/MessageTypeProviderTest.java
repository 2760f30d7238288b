package com.welretra.radella.im.chat.message2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rows of the app's own messages: the view type and the row provider of each kind, sent and
 * received (a call summary before a tip before a card; a card's kind picks its row, an unknown
 * kind the unsupported row); plain text and other kinds are left to the kit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageTypeProviderTest {
    private final MessageTypeProvider rows = new MessageTypeProvider(null);

    private static EMMessage text(boolean received, Object... attrs) {
        EMMessage m = EMMessage.createTxtSendMessage("x", "900001");
        m.setDirection(received ? EMMessage.Direct.RECEIVE : EMMessage.Direct.SEND);
        for (int i = 0; i < attrs.length; i += 2) {
            if (attrs[i + 1] instanceof Boolean) {
                m.setAttribute((String) attrs[i], (Boolean) attrs[i + 1]);
            } else {
                m.setAttribute((String) attrs[i], (Integer) attrs[i + 1]);
            }
        }
        return m;
    }

    private void assertRow(int type, Class<?> provider, EMMessage m) {
        assertEquals(type, rows.getItemViewType(m));
        assertEquals(provider, provider == null ? rows.getProvider(m, 0, null) : rows.getProvider(m, 0, null).getClass());
    }

    @Test
    public void eachKindHasItsRow() {
        assertRow(0, null, text(false));
        assertRow(1, CallProvider.class, text(false, "is_voice_call", true));
        assertRow(2, CallProvider.class, text(true, "is_voice_call", true));
        assertRow(4, CallProvider.class, text(true, "is_video_call", true, "message_attr_is_tips_message", true));
        assertRow(5, CustomMessageProvider.class, text(true, "message_attr_is_tips_message", true));
        assertRow(6, PostMessageProvider.class, text(false, "txt_messge_extend_type", 1));
        assertRow(9, GameMessageProvider.class, text(true, "txt_messge_extend_type", 2));
        assertRow(10, BusinessCardMessageProvider.class, text(false, "txt_messge_extend_type", 3));
        assertRow(13, GroupCardMessageProvider.class, text(true, "txt_messge_extend_type", 4));
        assertRow(15, UnsupportedCardProvider.class, text(true, "txt_messge_extend_type", 9));
        assertEquals(0, rows.getItemViewType(EMMessage.createFileSendMessage("/tmp/a.pdf", "900001")));
        assertEquals(15, rows.getViewTypeCount());
    }
}
