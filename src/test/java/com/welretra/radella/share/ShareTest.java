/*
 * Runs the share menu of a single recommended video post end to end. Each share(...) call opens
 * the popup of the cell and taps one item; the test then checks what that item started or stored.
 * The expected link is rebuilt from the replacement server's base URL, the app id string and the
 * post id. The same string must appear in both chat-app texts and on the clipboard. Each path is
 * also confirmed by an event on the stub post, and the share count is checked once all five items
 * have been used.
 */
package com.welretra.radella.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.home.RecommendFragment;
import com.welretra.radella.ui.post.PostScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The share menu of a recommended post's cell: Facebook, WhatsApp, Messenger, copy link, followers. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Both fields are set by the test before share() runs. share() reads the first cell of feed,
     * so feed must be assigned first.
     */
    private AppFlow app;
    private RecyclerView feed;

    /** Opens the cell's share menu and taps one of its items. */
    private void share(int item) {
        PostScreens.item(feed, 0).findViewById(R.id.share_btn).performClick();
        // Lets the click's posted work run, so the popup exists before the latest popup window is
        // fetched.
        PostScreens.idle();
        PopupWindow menu = shadowOf(app.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Cleared only after the menu is open and before the tap, so started() afterwards returns
        // what the menu item launched.
        PostScreens.clearStarted(app);
        menu.getContentView().findViewById(item).performClick();
    }

    @Test
    public void facebookLinksCopyAndFollowers() {
        app = new AppFlow();
        app.api.reset();
        app.start();
        long me = PostScreens.login(app, "3001000901");
        app.api.addUser(5559001, "Maker");
        app.api.addUser(5559002, "Fan");
        // The second user follows the logged-in user, giving the followers share at the end
        // someone to reach.
        app.api.follow(5559002, me);
        Posts.Post post = app.api.posts().addVideo(5559001, "share me", "/v/1.mp4", "/v/1.jpg");
        // the config's share address with the app and the post
        String link = ReplacementServers.start().baseUrl() + "/share?appid="
                + app.app.getString(com.silkroadpk.meelan.R.string.account_skd_app_id) + "&postid=" + post.id + "&lang=en";

        RecommendFragment recommend = (RecommendFragment) PostScreens.feed(app, 1);
        feed = PostScreens.list(recommend.getView());
        PostScreens.refresh(recommend);
        KitFlow.waitFor(() -> PostScreens.texts(feed).size() == 1);

        // Facebook: the SDK's share dialog, answered as the service answers a published link
        share(R.id.fb_item);
        Intent fb = PostScreens.started(app);
        assertEquals(FacebookShareActivity.class.getName(), fb.getComponent().getClassName());
        // The share activity is built by hand from the recorded intent. It then starts the SDK's
        // FacebookActivity for a result.
        Activity facebook = Robolectric.buildActivity(FacebookShareActivity.class, fb).setup().get();
        ShadowActivity.IntentForResult[] started = {null};
        // Each poll drains every intent started for a result and keeps the last one aimed at
        // FacebookActivity. The one-element array lets the lambda keep that intent across polls.
        KitFlow.waitFor(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(facebook).getNextStartedActivityForResult()) != null; ) {
                started[0] = next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(FacebookActivity.class.getName()) ? next : started[0];
            }
            return started[0] != null;
        });
        ShadowActivity.IntentForResult dialog = started[0];
        // A post_id in the result bundle stands for a published link. createProtocolResultIntent
        // wraps the bundle the way the SDK's dialog replies to the request intent.
        Bundle published = new Bundle();
        published.putString("post_id", "10001_20002");
        shadowOf(facebook).receiveResult(dialog.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, published, null));
        // Finishing on this result shows the activity consumes the dialog's reply and closes
        // itself.
        assertTrue(facebook.isFinishing());
        // Event 38 is the server's record that follows the Facebook result.
        KitFlow.waitFor(() -> post.events.contains(38));

        // WhatsApp and Messenger: the link to the post in a text for that app
        share(R.id.ws_item);
        // The started intent carries the intent for the chat app under EXTRA_INTENT. The package
        // and text are read from that inner intent.
        Intent whatsapp = PostScreens.started(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Take a look: " + link, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        KitFlow.waitFor(() -> post.events.contains(39));
        share(R.id.fb_msger_item);
        Intent messenger = PostScreens.started(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals("Take a look: " + link, messenger.getStringExtra(Intent.EXTRA_TEXT));
        KitFlow.waitFor(() -> post.events.contains(40));

        // copy link
        share(R.id.copy_item);
        ClipboardManager clipboard = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Polled because the copy may land after the tap. The first clip item's text must equal
        // the rebuilt link exactly.
        KitFlow.waitFor(() -> clipboard.hasPrimaryClip() && link.equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));

        // to my followers: the post comes into their follow feed as shared by me
        share(R.id.followers_item);
        // sharedBy is keyed by the sharing user's id, so this confirms the share was made as the
        // logged-in user.
        KitFlow.waitFor(() -> post.sharedBy.containsKey(me));
        KitFlow.waitFor(() -> app.app.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        KitFlow.waitFor(() -> post.events.contains(35));
        // Checked after all five menu items have been used.
        assertEquals(4, post.shareCount);
    }
}
