package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.user.UserScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab's header, coins and menu, and the daily sign-in opened from its coins. */
@RunWith(RobolectricTestRunner.class)
public class SignedTest {

    private static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    @Test
    public void mineTabAndSignInOnceADay() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        app.api.setConfig("commonconfig", "showgame", true);
        long me = UserScreens.account(app, "3001001101");
        app.api.userRecord(me).put("nickname", "Mina").put("synopsis", "hello there").put("givecoin", 25);
        app.api.addUser(5561101, "Fan");
        app.api.follow(5561101, me);
        app.api.addUser(5561102, "Star");
        app.api.follow(me, 5561102);
        UserScreens.login(app, "3001001101", me);

        // the header, the balance and the menu with the game's badge
        View mine = app.tab(4).getView();
        KitFlow.waitFor(() -> text(mine, R.id.nickname).getText().toString().equals("Mina"));
        assertEquals("hello there", text(mine, R.id.description).getText().toString());
        assertEquals("1", text(mine, R.id.fansCount).getText().toString());
        // the count of followees comes from the contacts that the app loads after the login: shown
        // when the user comes back to the tab
        KitFlow.waitFor(() -> app.sessions.getSession().role.followingcount == 1);
        app.tab(3);
        app.tab(4);
        assertEquals("1", text(mine, R.id.followee).getText().toString());
        KitFlow.waitFor(() -> text(mine, R.id.coin).getText().toString().equals("25"));
        android.support.v7.widget.RecyclerView rows = mine.findViewById(R.id.recyclerview);
        String menu = PostScreens.shown(rows);
        for (int row : new int[]{R.string.setting_game, R.string.title_favorites_post, R.string.feedback, R.string.system_setting}) {
            assertTrue(menu, menu.contains(app.app.getString(row)));
        }
        // the game's badge until the game list has been opened once
        assertEquals(View.VISIBLE, PostScreens.item(rows, 0).findViewById(R.id.bubble).getVisibility());
        assertEquals(View.GONE, PostScreens.item(rows, 1).findViewById(R.id.bubble).getVisibility());

        // the coins open the sign-in: seven days, the first to receive
        mine.findViewById(R.id.coin).performClick();
        SignedActivity signed = AppFlow.next(SignedActivity.class);
        ViewGroup cards = signed.findViewById(R.id.cardsLayout);
        KitFlow.waitFor(() -> PostScreens.shown(cards).contains("100"));
        assertEquals("25", text(signed.getWindow().getDecorView(), R.id.accountId).getText().toString());
        View sign = signed.findViewById(R.id.signedId);
        assertTrue(sign.isEnabled());
        sign.performClick();
        KitFlow.waitFor(() -> app.api.userRecord(me).optLong("givecoin") == 35);
        KitFlow.waitFor(() -> text(signed.getWindow().getDecorView(), R.id.accountId).getText().toString().equals("35"));
        assertEquals(app.app.getString(R.string.setting_signed_success), ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isEnabled());
        // the mine tab hears of the new balance
        KitFlow.waitFor(() -> text(mine, R.id.coin).getText().toString().equals("35"));

        // the rules
        signed.findViewById(R.id.signedruleId).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        assertTrue(PostScreens.shown(rules.getWindow().getDecorView()).contains(app.app.getString(R.string.setting_signed_rule_desc)));
        rules.cancel();
    }

    /** The card of a day (0 the first) as the page shows it. */
    private static View card(SignedActivity page, int day) {
        ViewGroup row = (ViewGroup) ((ViewGroup) page.findViewById(R.id.cardsLayout)).getChildAt(day / 3);
        return ((ViewGroup) row.getChildAt(day % 3)).getChildAt(0);
    }

    @Test
    public void onceADayAndTheDaysInARow() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001001102");
        UserScreens.login(app, "3001001102", me);

        SignedActivity first = Robolectric.buildActivity(SignedActivity.class).setup().get();
        KitFlow.waitFor(() -> first.findViewById(R.id.cardsLayout) != null && ((ViewGroup) first.findViewById(R.id.cardsLayout)).getChildCount() == 3);
        // a later day's card is not yet to be had; today's signs in like the button
        card(first, 1).performClick();
        assertEquals(app.app.getString(R.string.setting_signed_unfinish_tips), ShadowToast.getTextOfLatestToast());
        card(first, 0).performClick();
        KitFlow.waitFor(() -> app.api.userRecord(me).optLong("givecoin") == 10);
        KitFlow.waitFor(() -> !first.findViewById(R.id.signedId).isEnabled());

        // the same day: signed, the card received
        SignedActivity again = Robolectric.buildActivity(SignedActivity.class).setup().get();
        KitFlow.waitFor(() -> ((ViewGroup) again.findViewById(R.id.cardsLayout)).getChildCount() == 3);
        assertFalse(again.findViewById(R.id.signedId).isEnabled());
        card(again, 0).performClick();
        assertEquals(app.app.getString(R.string.setting_signed_finish_tips), ShadowToast.getTextOfLatestToast());

        // the next day gives the second day's coins; a day left out starts the row again
        app.api.users().passDays(1);
        SignedActivity next = Robolectric.buildActivity(SignedActivity.class).setup().get();
        KitFlow.waitFor(() -> next.findViewById(R.id.signedId).isEnabled());
        next.findViewById(R.id.signedId).performClick();
        KitFlow.waitFor(() -> app.api.userRecord(me).optLong("givecoin") == 30);
        app.api.users().passDays(2);
        SignedActivity later = Robolectric.buildActivity(SignedActivity.class).setup().get();
        KitFlow.waitFor(() -> later.findViewById(R.id.signedId).isEnabled());
        later.findViewById(R.id.signedId).performClick();
        KitFlow.waitFor(() -> app.api.userRecord(me).optLong("givecoin") == 40);
    }
}
