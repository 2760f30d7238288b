/*
 * Follows games from the mine tab and from a chat. After a password login through the account kit,
 * the game list page loads its configured address and closes only once its confirm dialog is
 * accepted. A game card from the friend, sent over the stub IM server, is then tapped open and its
 * page shared through the share channel's friends entry and the receiver picker. The card routed
 * from the user is checked for the friend as receiver and for the same game id.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.ui.chat.ChatReceiverPickerActivity;
import com.welretra.radella.ui.share.ShareChannelActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** H4: the game list of the mine tab, and a chat's game card played and shared to a friend. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /** The game card (extend type 2) that the user sent, or null. */
    private static JSONObject card(long me) {
        // Scans the messages routed from the user in order and returns the first whose ext object
        // has extend type 2; messages without ext are passed over.
        for (JSONObject m : ImServer.get().routed(String.valueOf(me))) {
            if (m.optJSONObject("ext") != null && m.optJSONObject("ext").optInt("txt_messge_extend_type") == 2) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void gameListAndASharedGame() throws Exception {
        AppFlow app = new AppFlow();
        app.api.setConfig("commonconfig", "showgame", true);
        long friend = 900151;
        app.api.addUser(friend, "Rami");
        String mobile = "3004480001";
        // The account's id comes back as a string; the password is the same secret-plus-mobile
        // text typed at login below.
        long me = Long.parseLong(app.account.addMobileAccount("PK", mobile, "secret" + mobile));
        app.api.follow(me, friend);
        KitFlow flow = app.openLogin();
        flow.type(com.sytavik.accountkit.R.id.account_name, mobile);
        flow.type(com.sytavik.accountkit.R.id.password, "secret" + mobile);
        flow.click(com.sytavik.accountkit.R.id.login);
        app.loggedIn(flow, String.valueOf(me));
        Screens.skipGuide(app.main);

        // the mine tab's games: the game list page; leaving it is asked first
        Screens.tap(app.tab(4).getView(), app.app.getString(R.string.setting_game));
        GameListActivity list = Screens.next(app.main, GameListActivity.class);
        WebView listPage = list.findViewById(R.id.webView);
        KitFlow.waitFor(() -> "http://h5g.example".equals(shadowOf(listPage).getLastLoadedUrl()));
        list.onBackPressed();
        // The confirm dialog is found by its fragment tag, and a click on its positive button is
        // what lets the page finish.
        KitFlow.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment") != null);
        ((AlertDialog) ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KitFlow.waitFor(list::isFinishing);
        Screens.leave(list);

        // a friend's game card in the chat: a tap plays the game
        JSONObject game = new JSONObject().put("gameid", 77).put("gamename", "Lucky Wheel")
                .put("gameurl", "http://games.example/wheel").put("gamedescription", "Spin it");
        // The card carries extend type 2 and, under the extend content key, the game object as a
        // JSON string.
        ImServer.get().sendAs(String.valueOf(friend), ImServer.text(String.valueOf(me), "[Game]",
                "txt_messge_extend_type", 2, "txt_messge_extend_CONTENT", game.toString()));
        // The chat is built directly for the friend with chatType 0, not opened through a tap.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app.app, ChatActivity.class)
                .putExtra("userId", friend).putExtra("chatType", 0)).setup().get();
        KitFlow.waitFor(() -> KitFlow.findText(chat.getWindow().getDecorView(), "Lucky Wheel") != null);
        View card = KitFlow.findText(chat.getWindow().getDecorView(), "Lucky Wheel");
        // The title text need not be clickable itself, so the loop climbs to the nearest ancestor
        // that has a click listener and taps that.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        WebGameActivity play = Screens.next(chat, WebGameActivity.class);
        WebView playPage = play.findViewById(R.id.webView);
        KitFlow.waitFor(() -> "http://games.example/wheel".equals(shadowOf(playPage).getLastLoadedUrl()));

        // shared to the friend through the share channel and the receiver picker
        shadowOf(play).clickMenuItem(R.id.share);
        Activity share = Screens.next(play, ShareChannelActivity.class);
        // The share channel shows its choices in a popup window of the application; its friends
        // entry opens the receiver picker.
        KitFlow.waitFor(() -> shadowOf(app.app).getLatestPopupWindow() != null);
        shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.friends_item).performClick();
        Activity picker = Screens.next(share, ChatReceiverPickerActivity.class);
        KitFlow.waitFor(() -> KitFlow.findText(picker.getWindow().getDecorView(), "Rami") != null);
        View row = KitFlow.findText(picker.getWindow().getDecorView(), "Rami");
        // The same climb as for the card: from the friend's name up to the clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        KitFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The confirm button of the latest dialog sends the card; the wait then polls the routed
        // messages until the card appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        KitFlow.waitFor(() -> card(me) != null);
        JSONObject sent = card(me);
        assertEquals(String.valueOf(friend), sent.getString("to"));
        // The extend content is itself JSON text, so it is parsed again to read the game id, 77 as
        // sent.
        assertEquals(77, new JSONObject(sent.getJSONObject("ext").getString("txt_messge_extend_CONTENT")).getLong("gameid"));
        app.api.reset();
    }
}
