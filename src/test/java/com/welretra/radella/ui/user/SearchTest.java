package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.topic.TopicDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search from the world tab: suggestions, hot words and history, and the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The world tab's search bar opens the search screen. */
    private static SearchActivity open(AppFlow app) {
        app.tab(3).getView().findViewById(R.id.toolbar).performClick();
        return AppFlow.next(SearchActivity.class);
    }

    private static SearchView.SearchAutoComplete box(SearchActivity search) {
        return search.findViewById(com.sytavik.accountkit.R.id.search_src_text);
    }

    /** Types text into the box and waits past the 300 ms pause after which suggestions are asked for. */
    private static ListAdapter type(SearchActivity search, String text) throws InterruptedException {
        box(search).setText(text);
        PostScreens.idle();
        Thread.sleep(400);
        KitFlow.tick(1);
        return box(search).getAdapter();
    }

    @Test
    public void suggestionsHotWordsHistoryAndResults() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001001701");
        for (int i = 0; i < 8; i++) {
            app.api.addUser(5561700 + i, "Singer " + i);
        }
        long club = app.api.users().addFansGroup(5561700, "Singer club", 0);
        Posts.Post song = app.api.posts().addImages(5561701, "a new singer song", "/img/s.png").topic(51, "singers");
        UserScreens.login(app, "3001001701", me);

        // suggestions come after two characters
        SearchActivity search = open(app);
        assertEquals(0, type(search, "S").getCount());
        ListAdapter suggestions = type(search, "Si");
        KitFlow.waitFor(() -> suggestions.getCount() > 0);
        assertEquals("Singer 0", suggestions.getItem(0));

        // the results: two users, the others in a strip, the group, the topic and the post
        ((SearchView) search.findViewById(R.id.action_search)).setQuery("singer", true);
        KitFlow.waitFor(() -> search.getSupportFragmentManager().findFragmentByTag(SearchResultFragment.class.getSimpleName()) != null);
        View results = search.getSupportFragmentManager().findFragmentByTag(SearchResultFragment.class.getSimpleName()).getView();
        RecyclerView list = UserScreens.list(results);
        KitFlow.waitFor(() -> PostScreens.shown(list).contains("a new singer song") || list.getAdapter().getItemCount() >= 6);
        String shown = PostScreens.shown(list);
        for (String expected : new String[]{"Singer 0", "Singer 1", "Singer club", "singers"}) {
            assertTrue(shown, shown.contains(expected));
        }
        KitFlow.waitFor(() -> PostScreens.texts(list).equals(Arrays.asList("a new singer song")));

        // join the group from the results
        AppFlow.tap(list, app.app.getString(R.string.chat_group_add_me));
        KitFlow.waitFor(() -> app.api.group(club).optJSONArray("members").toString().contains(String.valueOf(me)));

        // the topic opens its page
        AppFlow.tap(list, "singers");
        assertEquals("singers", AppFlow.started(TopicDetailActivity.class).getStringExtra("topic"));

        // back on the search page: the history and the hot words hold the search
        search.finish();
        SearchActivity again = open(app);
        KitFlow.waitFor(() -> {
            String page = PostScreens.shown(again.findViewById(R.id.container));
            return page.indexOf("singer") >= 0 && page.indexOf("singer") != page.lastIndexOf("singer");
        });
    }
}
