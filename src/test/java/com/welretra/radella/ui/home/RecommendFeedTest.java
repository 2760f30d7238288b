/*
 * Checks the home tab's recommended page (feed index 1) against the stubbed server. It shows only
 * videos, newest first. Posts seen on screen are reported as read, and the next fetch leaves them
 * out unless nothing new is left. A guest sees the same list, but a like only brings the login
 * screen. The tests refresh by pulling, through the private helper, and read the list's texts.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.AssistActivity;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.post.PostScreens;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The recommended posts of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedTest {

    @Test
    public void recommendedVideosShow() {
        AppFlow app = new AppFlow();
        // Reset, so only this test's videos can be recommended.
        app.api.reset();
        app.start();
        PostScreens.login(app, "3001000201");
        app.api.addUser(5552001, "Maker");
        Posts posts = app.api.posts();
        // The picture is added between the two videos; it must not appear in the list.
        posts.addVideo(5552001, "first video", "/v/1.mp4", "/v/1.jpg");
        posts.addImages(5552001, "a picture", "/img/p.png");
        posts.addVideo(5552001, "second video", "/v/2.mp4", "/v/2.jpg");

        RecommendFragment recommend = (RecommendFragment) PostScreens.feed(app, 1);
        RecyclerView list = PostScreens.list(recommend.getView());
        PostScreens.refresh(recommend);
        KitFlow.waitFor(() -> PostScreens.texts(list).size() == 2);
        // Newest first: "second video" was added last.
        assertEquals("[second video, first video]", PostScreens.texts(list).toString());
    }

    /** Pulls the list to refresh, as a user does; the posts it then shows. */
    private static List<String> refresh(RecommendFragment recommend, RecyclerView list) {
        PostScreens.refresh(recommend);
        return PostScreens.texts(list);
    }

    @Test
    public void postsSeenAreLeftOutOfTheNextFetchUnlessAllWereSeen() {
        AppFlow app = new AppFlow();
        app.api.reset();
        app.start();
        PostScreens.login(app, "3001000202");
        app.api.addUser(5552011, "Maker");
        Posts posts = app.api.posts();
        posts.addVideo(5552011, "video 1", "/v/1.mp4", "/v/1.jpg");
        RecommendFragment recommend = (RecommendFragment) PostScreens.feed(app, 1);
        RecyclerView list = PostScreens.list(recommend.getView());
        // The first pull shows the only video.
        assertEquals(Arrays.asList("video 1"), refresh(recommend, list));
        // seen on screen, it is written as read with the next request, which brings it again
        // since nothing is new
        assertEquals(Arrays.asList("video 1"), refresh(recommend, list));

        // the next fetch brings only the new one
        posts.addVideo(5552011, "video 2", "/v/2.mp4", "/v/2.jpg");
        // "video 1" was marked as read by the last pull, so only the new video comes back.
        assertEquals(Arrays.asList("video 2"), refresh(recommend, list));

        // once it is seen too, everything comes again
        refresh(recommend, list);
        // The unchecked pull above shows "video 2" again and marks it as read. Now both are read,
        // so this fetch returns all of them, newest first.
        assertEquals(Arrays.asList("video 2", "video 1"), refresh(recommend, list));
    }

    @Test
    public void aGuestSeesRecommendationsAndIsAskedToLogInToLike() {
        AppFlow app = new AppFlow();
        app.api.reset();
        // The user and the video are added before start, and no login follows: the app runs as a
        // guest.
        app.api.addUser(5552021, "Maker");
        Posts.Post video = app.api.posts().addVideo(5552021, "for everyone", "/v/1.mp4", "/v/1.jpg");
        app.start();
        RecommendFragment recommend = (RecommendFragment) PostScreens.feed(app, 1);
        RecyclerView list = PostScreens.list(recommend.getView());
        PostScreens.refresh(recommend);
        KitFlow.waitFor(() -> PostScreens.texts(list).size() == 1);

        // Clear the started activities, so the check below sees only what the like tap opens.
        PostScreens.clearStarted(app);
        PostScreens.item(list, 0).findViewById(R.id.praise_btn).performClick();
        // The toast asks the guest to log in.
        assertEquals(app.app.getString(R.string.login_in_action), ShadowToast.getTextOfLatestToast());
        // the account kit's login comes up, and nothing reached the server
        assertEquals(AssistActivity.class.getName(), PostScreens.started(app).getComponent().getClassName());
        // The stub's post records neither a like nor an event.
        assertTrue(video.likes.isEmpty() && video.events.isEmpty());
    }
}
