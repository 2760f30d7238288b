/*
 * Adds searches one at a time and, after each one, waits until the emitted history equals the
 * expected list. The history is newest first, a repeated search moves to the front instead of
 * appearing twice, and at most five entries are kept.
 */
package com.sytavik.welretra;

import static org.junit.Assert.assertEquals;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.cache.SearchHistory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recent searches: newest first, a repeated one moves to the front, at most 5. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void aRepeatedSearchMovesToTheFront() {
        SearchHistory history = new SearchHistory(new AppFlow().app);
        search(history, "a", "a");
        search(history, "b", "b", "a");
        search(history, "c", "c", "b", "a");
        // "a" is already present, so it moves from third place to first and the length stays 3.
        search(history, "a", "a", "c", "b");
        search(history, "d", "d", "a", "c", "b");
        search(history, "e", "e", "d", "a", "c", "b");
        // A sixth distinct entry drops the oldest, "b", to keep five.
        search(history, "f", "f", "e", "d", "a", "c");
    }

    private static void search(SearchHistory history, String text, String... expected) {
        history.addSearch(text);
        List<String> want = Arrays.asList(expected);
        // The add may be stored asynchronously, so the test polls, reading the current history
        // with blockingFirst on each try.
        KitFlow.waitFor(() -> want.equals(history.getHistory().blockingFirst()));
    }
}
