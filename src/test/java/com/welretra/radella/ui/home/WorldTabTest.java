/*
 * Drives the world tab (main tab 3) from start to finish. A search makes its word a hot word. The
 * main activity is then rebuilt, so the world tab loads the hot words, the six banner activities
 * and the recommended topics. Each banner type is tapped through tapBanner and must open its own
 * screen. The topics come ordered by how many users posted in them, each with its own strip of
 * posts. The server data is set up before login, and the search comes before the rebuild so the
 * new header can show its word.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.ui.music.MusicDetailActivity;
import com.welretra.radella.ui.post.PostBrowserActivity;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.topic.SpecialTopicActivity;
import com.welretra.radella.ui.topic.TopicDetailActivity;
import com.welretra.radella.ui.user.SearchActivity;
import com.welretra.radella.ui.user.UserScreens;
import com.welretra.radella.ui.web.WebLotteryActivity;
import com.welretra.radella.ui.web.WebOpActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The world tab: hot words, the activity banner's six kinds, recommended topics and their posts. */
@RunWith(RobolectricTestRunner.class)
public class WorldTabTest {

    /** Taps the banner's page at position, as the user does once it is on screen. */
    private static void tapBanner(Banner banner, int position) {
        // The banner's first child is its ViewPager.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // Switch without animation, so the scroll offset reaches the page at once.
        pages.setCurrentItem(position, false);
        PostScreens.idle();
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The children's order need not follow page positions, so the page on screen is found
            // as the child whose left edge matches the pager's scroll offset.
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                pages.getChildAt(i).performClick();
                return;
            }
        }
        // Fails when no child is aligned with the scroll offset.
        throw new AssertionError("no banner page " + position);
    }

    @Test
    public void hotWordsBannerAndTopics() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001002001");
        app.api.addUser(5562001, "Poster");
        Posts posts = app.api.posts();
        // Topic 61 "summer" gets posts from two users (5562001 and me), and topic 62 "winter" from
        // one; this sets the topic order checked below.
        Posts.Post beach = posts.addImages(5562001, "at the beach", "/img/b.png").topic(61, "summer");
        posts.addImages(me, "ice cream", "/img/i.png").topic(61, "summer");
        posts.addImages(5562001, "rain again", "/img/r.png").topic(62, "winter");
        // A special topic that groups both topics.
        long special = app.api.users().addSpecialTopic("Seasons", "All of them", "/img/s.png", 61, 62);
        // Both arrays are indexed by banner type: type i is added with extras[i] and must open
        // opens[i]. For example, type 1 carries topic 61 "summer" and must open
        // TopicDetailActivity with that name.
        Class<?>[] opens = {SpecialTopicActivity.class, TopicDetailActivity.class, MusicDetailActivity.class,
            PostDetailActivity.class, WebOpActivity.class, WebLotteryActivity.class};
        String[] extras = {"{id:" + special + "}", "{id:61,name:'summer'}", "{id:3}", "{id:" + beach.id + "}",
            "{url:'http://127.0.0.1/page'}", "{url:'http://127.0.0.1/lottery'}"};
        for (int type = 0; type < 6; type++) {
            app.api.settings().addActivity(type, "/img/a" + type + ".png", new org.json.JSONObject(extras[type]));
        }
        // Login comes after all server data is in place.
        UserScreens.login(app, "3001002001", me);
        // a search makes its word a hot word
        app.tab(3).getView().findViewById(R.id.toolbar).performClick();
        // The toolbar tap opens the search screen.
        SearchActivity search = AppFlow.next(SearchActivity.class);
        ((android.support.v7.widget.SearchView) search.findViewById(R.id.action_search)).setQuery("beach", true);
        KitFlow.waitFor(() -> PostScreens.shown(search.getWindow().getDecorView()).contains("at the beach"));
        search.finish();

        // the main screen again (the app reopened): its world tab's hot words, banner and topics
        app.mainController.pause().stop().destroy();
        // The activity is rebuilt and app.main is replaced with it, so app.tab reads the new
        // screen.
        app.mainController = Robolectric.buildActivity(WelretraActivity.class, new Intent(app.app, WelretraActivity.class)).setup();
        app.main = app.mainController.get();
        View world = app.tab(3).getView();
        // The header now shows "beach", the word searched above.
        KitFlow.waitFor(() -> PostScreens.shown(world.findViewById(R.id.header)).contains("beach"));
        Banner banner = world.findViewById(R.id.banner);
        // Wait until the banner's container is shown, which means the activities have loaded.
        KitFlow.waitFor(() -> ((View) banner.getParent()).getVisibility() == View.VISIBLE);
        // One page for each of the six types.
        assertEquals(6, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        for (int type = 0; type < 6; type++) {
            tapBanner(banner, type);
            Intent open = AppFlow.started((Class<? extends Activity>) opens[type]);
            // Only the topic banner's extra is checked.
            if (type == 1) {
                assertEquals("summer", open.getStringExtra("topic"));
            }
        }

        // the recommended topics, the one with the most posters first, each with its posts
        RecyclerView topics = UserScreens.list(world.findViewById(R.id.content));
        KitFlow.waitFor(() -> PostScreens.shown(topics).contains("winter"));
        String shown = PostScreens.shown(topics);
        // Summer has two posters and winter one, so summer must come first; the shown text is the
        // failure message.
        assertTrue(shown, shown.indexOf("summer") < shown.indexOf("winter"));
        RecyclerView strip = PostScreens.item(topics, 0).findViewById(R.id.list);
        // The first topic, summer, lists its two posts.
        assertEquals(2, strip.getAdapter().getItemCount());
        PostScreens.item(strip, 1).performClick();
        AppFlow.started(PostBrowserActivity.class);
    }
}
