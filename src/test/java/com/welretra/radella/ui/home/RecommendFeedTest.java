package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.post.PostScreens;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E2: the recommended posts of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedTest {

    @Test
    public void recommendedVideosShow() {
        AppFlow app = new AppFlow();
        app.api.reset();
        app.start();
        PostScreens.login(app, "3001000201");
        app.api.addUser(5552001, "Maker");
        Posts posts = app.api.posts();
        posts.addVideo(5552001, "first video", "/v/1.mp4", "/v/1.jpg");
        posts.addImages(5552001, "a picture", "/img/p.png");
        posts.addVideo(5552001, "second video", "/v/2.mp4", "/v/2.jpg");

        RecommendFragment recommend = (RecommendFragment) PostScreens.feed(app, 1);
        RecyclerView list = PostScreens.list(recommend.getView());
        recommend.clearVisibilityListeners();
        KitFlow.waitFor(() -> PostScreens.texts(list).size() == 2);
        assertEquals("[second video, first video]", PostScreens.texts(list).toString());
    }

    @Test
    public void postsSeenAreLeftOutOfTheNextFetchUnlessAllWereSeen() {
        AppFlow app = new AppFlow();
        app.api.reset();
        app.start();
        PostScreens.login(app, "3001000202");
        app.api.addUser(5552011, "Maker");
        Posts posts = app.api.posts();
        for (int i = 1; i <= 3; i++) {
            posts.addVideo(5552011, "video " + i, "/v/" + i + ".mp4", "/v/" + i + ".jpg");
        }
        RecommendFragment recommend = (RecommendFragment) PostScreens.feed(app, 1);
        RecyclerView list = PostScreens.list(recommend.getView());
        recommend.clearVisibilityListeners();
        KitFlow.waitFor(() -> PostScreens.texts(list).size() == 3);

        // seen on screen: the next fetch brings only the new ones
        posts.addVideo(5552011, "video 4", "/v/4.mp4", "/v/4.jpg");
        posts.addVideo(5552011, "video 5", "/v/5.mp4", "/v/5.jpg");
        recommend.clearVisibilityListeners();
        KitFlow.waitFor(() -> PostScreens.texts(list).equals(java.util.Arrays.asList("video 5", "video 4")));

        // when every recommended post was seen, they all come again
        recommend.clearVisibilityListeners();
        KitFlow.waitFor(() -> PostScreens.texts(list).equals(java.util.Arrays.asList("video 5", "video 4", "video 3", "video 2", "video 1")));
    }
}
