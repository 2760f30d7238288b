/*
 * Checks PagingList, which serves a list in fixed-size slices and, once those are used up, can
 * swap in a batch from a fetcher. The first test walks 25 local items in pages of 10, with
 * auto-advance off and then on, and goes past the end. The second uses 3 items in pages of 2, then
 * a remote batch of 5, then a reset.
 */
package com.welretra.radella.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sytavik.accountkit.KitFlow;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Slices of a list served page by page, and a remote batch that replaces it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagingListTest {

    /**
     * Integers from from up to but excluding to: numbers(0, 25) holds 0 to 24.
     */
    private static List<Integer> numbers(int from, int to) {
        List<Integer> out = new ArrayList<>();
        for (int i = from; i < to; i++) {
            out.add(i);
        }
        return out;
    }

    @Test
    public void localPagesAdvanceOncePerServedPageAndEndWithAnError() {
        // 25 items in pages of 10 give three slices, 0–9, 10–19 and 20–24. With hasMore false,
        // nothing lies beyond them.
        PagingList<Integer> list = new PagingList<>(numbers(0, 25), 10);
        list.setHasMore(false);
        list.setAutoAdvance(false);
        // not advanced: the same slice again; two advances move one page only
        assertEquals(numbers(0, 10), list.fetchLocalPage().blockingFirst().items);
        assertEquals(numbers(0, 10), list.fetchLocalPage().blockingFirst().items);
        list.advancePage();
        list.advancePage();
        list.setAutoAdvance(true);
        // Auto-advance is back on, so each fetch moves the page on. More pages follow this one, so
        // the observable does not complete.
        TestObserver<Page<Integer>> second = list.fetchLocalPage().test();
        second.assertNotComplete();
        assertEquals(numbers(10, 20), second.values().get(0).items);
        assertTrue(second.values().get(0).hasMore);
        assertFalse(list.isEnd());
        // The short last slice of 5 completes the observable and marks the list as ended.
        TestObserver<Page<Integer>> last = list.fetchLocalPage().test();
        last.assertComplete();
        assertEquals(numbers(20, 25), last.values().get(0).items);
        assertFalse(last.values().get(0).hasMore);
        assertTrue(list.isEnd());
        // past the end: an empty page from fetchLocalPage, an error from fetchPage
        assertTrue(list.fetchLocalPage().blockingFirst().items.isEmpty());
        list.fetchPage().test().assertError(IllegalArgumentException.class);
    }

    @Test
    public void aRemoteBatchReplacesTheItemsAndPagingStartsAgain() {
        // 3 items in pages of 2: two fetches serve 0–1 and then 2, and the list ends.
        PagingList<Integer> list = new PagingList<>(numbers(0, 3), 2);
        list.setFetcher(() -> Observable.just(numbers(100, 105)));
        list.fetchLocalPage().blockingFirst();
        list.fetchLocalPage().blockingFirst();
        assertTrue(list.isEnd());
        // the local list is used up, so the remote batch is fetched and served from page 0
        TestObserver<Page<Integer>> remote = list.fetchPage().test();
        KitFlow.waitFor(() -> remote.valueCount() > 0);
        assertEquals(Arrays.asList(100, 101), remote.values().get(0).items);
        // The five fetched items replace the three local ones, and the first slice of 2 is served
        // from them.
        assertEquals(5, list.getItemCount());
        list.setHasMore(false);
        try {
            // With hasMore false, fetchNextPage throws IllegalArgumentException at once rather
            // than returning an observable that errors.
            list.fetchNextPage();
            fail("no remote page without more to come");
        } catch (IllegalArgumentException expected) {
        }
        list.reset();
        assertEquals(0, list.getItemCount());
    }
}
