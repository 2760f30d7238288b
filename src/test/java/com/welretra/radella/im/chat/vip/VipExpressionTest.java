package com.welretra.radella.im.chat.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.VipTestActivity;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.ChatFlow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The VIP gift pages of a chat's expression menu: a gift above the user's level says which
 * level it is for; the apply button's page sets the level, and the gift is then sent.
 */
@RunWith(RobolectricTestRunner.class)
public class VipExpressionTest {

    @Test
    public void aGiftIsSentOnceTheUsersLevelReachesItsPage() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001201301");
        flow.friend(900641, "Zara");
        ChatActivity chat = flow.openChatFromContacts("Zara");
        chat.findViewById(R.id.rl_face).performClick();
        KitFlow.waitFor(() -> KitFlow.findText(chat.getWindow().getDecorView(), "Apply for Premier") != null);
        VipLevelView premier = (VipLevelView) KitFlow.findText(chat.getWindow().getDecorView(), "Apply for Premier").getParent().getParent();

        // level 3's rose, for a user of no level: its level is named
        premier.findViewById(R.id.iv_flower).performClick();
        assertEquals("This gift is for Premier VIPs", ShadowToast.getTextOfLatestToast());
        assertEquals(0, flow.routed(me, "TXT").size());

        // its apply button: the page that sets the level
        Button apply = premier.findViewById(R.id.btn_action);
        apply.performClick();
        VipTestActivity page = Robolectric.buildActivity(VipTestActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        LinearLayout form = (LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("3");
        form.getChildAt(1).performClick();
        assertTrue(page.isFinishing());
        KitFlow.waitFor(() -> apply.getVisibility() == View.GONE);

        // now the rose goes out as a big expression
        premier.findViewById(R.id.iv_flower).performClick();
        KitFlow.waitFor(() -> flow.routed(me, "TXT").size() == 1);
        JSONObject gift = flow.routed(me, "TXT").get(0).getJSONObject("ext");
        assertTrue(gift.getBoolean("em_is_big_expression"));
        assertEquals("[(vip3_rose)]", gift.getString("em_expression_id"));
    }
}
