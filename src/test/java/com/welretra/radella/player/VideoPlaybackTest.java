/*
 * Runs the app end to end under Robolectric with one stubbed video post. The recommend feed shows
 * the post, a tap on its play icon starts the post browser, and the test waits until a
 * CardVideoView in that browser reports playing. The shadow media player treats every source as 10
 * s long, and the connectivity shadow reports a connected mobile network, so the browser has to
 * show the mobile-data toast. The post's server events are then checked. A second opening of the
 * same post must show no toast and add no events.
 */
package com.welretra.radella.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.home.RecommendFragment;
import com.welretra.radella.ui.post.PostBrowserActivity;
import com.welretra.radella.ui.post.PostScreens;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A recommended video, from its cell to the browser's player, over the mobile network. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    /**
     * Depth-first search of the view tree for a CardVideoView. It returns the root itself if it is
     * one, otherwise the first match in child order, or null when the tree holds none. The waits
     * below call it again on every poll, so a card added after setup is still found.
     */
    private static CardVideoView card(View root) {
        if (root instanceof CardVideoView) {
            return (CardVideoView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CardVideoView found = card(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theVideoPlaysReportsItsPlaysAndWarnsOnceOnMobileData() {
        // the device decodes any video as 10 s long; the network is mobile data
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        AppFlow app = new AppFlow();
        // The active network is set before start() and login, so any connectivity check made
        // during the flow sees a connected TYPE_MOBILE network.
        ConnectivityManager network = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Clears the stub server's state before the app starts, so the feed holds only the post
        // added below and the size check of 1 can hold.
        app.api.reset();
        app.start();
        PostScreens.login(app, "3001000801");
        app.api.addUser(5558001, "Maker");
        Posts.Post video = app.api.posts().addVideo(5558001, "watch me", "/v/watch.mp4", "/v/watch.jpg");

        RecommendFragment recommend = (RecommendFragment) PostScreens.feed(app, 1);
        RecyclerView feed = PostScreens.list(recommend.getView());
        PostScreens.refresh(recommend);
        // The refresh completes asynchronously. Waiting for exactly one text row confirms the
        // single post loaded before its cell is read.
        KitFlow.waitFor(() -> PostScreens.texts(feed).size() == 1);

        // the cell shows the cover with the play button, which opens the player
        View cell = PostScreens.item(feed, 0);
        // Clears the recorded started intents, so started() returns the one the play-icon click
        // launches and not an earlier one.
        PostScreens.clearStarted(app);
        cell.findViewById(R.id.play_icon).performClick();
        Intent open = PostScreens.started(app);
        assertEquals(PostBrowserActivity.class.getName(), open.getComponent().getClassName());
        // The recorded intent is not launched by Robolectric. The browser is built from it by
        // hand, and setup() drives it through create, start and resume.
        ActivityController<PostBrowserActivity> browser = Robolectric.buildActivity(PostBrowserActivity.class, open).setup();
        KitFlow.waitFor(() -> card(browser.get().getWindow().getDecorView()) != null
                && card(browser.get().getWindow().getDecorView()).isPlaying());
        // The warning is read right after play starts, before ShadowToast is reset for the second
        // round.
        assertEquals(app.app.getString(R.string.play_with_mobile_network), ShadowToast.getTextOfLatestToast());

        // the first play and the play to 90 % reach the server, once each
        KitFlow.waitFor(() -> video.events.contains(30));
        // Advancing the clock lets the 10 s video run on toward the 90 % point, whose event 33 is
        // then awaited.
        KitFlow.tick(10);
        KitFlow.waitFor(() -> video.events.contains(33));
        List<Integer> plays = Arrays.asList(30, 33);
        // List equality checks order and count as well as content, so a second report of either
        // event fails here.
        assertEquals(plays, video.events);

        // the warning shows once
        browser.get().onBackPressed();
        // The first browser is fully torn down before the second opening, so its player and its
        // toast cannot leak into the checks below.
        browser.pause().stop().destroy();
        // After the reset, shownToastCount counts only toasts from the second opening.
        ShadowToast.reset();
        PostScreens.item(feed, 0).findViewById(R.id.play_icon).performClick();
        ActivityController<PostBrowserActivity> again = Robolectric.buildActivity(PostBrowserActivity.class, PostScreens.started(app)).setup();
        KitFlow.waitFor(() -> card(again.get().getWindow().getDecorView()) != null
                && card(again.get().getWindow().getDecorView()).isPlaying());
        // A count of zero shows the warning is remembered across browser instances. The unchanged
        // events list shows neither play event is sent again for the same post.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(video.events.equals(plays));
    }
}
