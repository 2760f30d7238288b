/*
 * Serves an in-memory list as fixed-size pages and can replace that list from a remote Fetcher. A
 * page is read at pageIndex when subscribed; serving a non-empty page sets awaitingAdvance, and
 * advancePage then moves to the next index once, either at once under autoAdvance or when the
 * owner calls it. fetchPage reads locally and turns to the remote fetch when the local list runs
 * out, and hasMore both gates that fetch and marks the last local page.
 */
package com.welretra.radella.data;

import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

public class PagingList<T> {

    public PagingList(List<T> items, int pageSize) {
        setItems(items);
        this.pageSize = pageSize;
    }

    public void reset() {
        setItems(null);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        this.awaitingAdvance = false; // 不在等待中
        this.pageIndex = 0; //回到初始页
    }

    public int getItemCount() {
        return this.items.size();
    }

    public boolean isEnd() {
        // True once the next page would start at or past the end; e.g. pageSize 10 with 25 items
        // is at the end when pageIndex reaches 3.
        return pageIndex * pageSize >= items.size();
    }

    public void advancePage() {
        // The flag makes repeated calls advance only once per page served.
        if (awaitingAdvance) {
            pageIndex++;
            awaitingAdvance = false;
        }
    }

    public void setAutoAdvance(boolean newValue) {
        this.autoAdvance = newValue;
    }

    public io.reactivex.Observable<Page<T>> fetchNextPage() {
        io.reactivex.Observable<Page<T>> result = fetchRemotePage();
        // Null means hasMore is false or no fetcher is set; this is thrown at call time, not
        // emitted.
        if( result == null ) {
            throw new IllegalArgumentException("no remote fetcher set!");
        }
        return result;
    }

    public io.reactivex.Observable<Page<T>> fetchPage() {

        io.reactivex.Observable<Page<T>> local = this.loadLocalPage();
        // The remote Observable is built now but subscribed only if the local read errors, which
        // happens when the start index is past the list.
        io.reactivex.Observable<Page<T>> remote = this.fetchRemotePage();

        if( remote == null ) {
            return local;
        }

        return local.onErrorResumeNext(remote);
    }

    public io.reactivex.Observable<Page<T>> fetchLocalPage() {
        // An exhausted or empty list yields an empty page with hasMore true instead of an error.
        return this.loadLocalPage().onErrorReturnItem(new Page<T>(new ArrayList<T>(), true));
    }

    public void setHasMore(boolean newValue) {
        this.hasMore = newValue;
    }

    private io.reactivex.Observable<Page<T>> loadLocalPage() {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Page<T>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Page<T>> it) {

                // pageIndex is read at subscription time, so subscribing again after an advance
                // serves the next slice.
                int startIndex = pageIndex * pageSize;

                if( startIndex >= items.size() ) {
                    it.onError(new IllegalArgumentException("has no more data[total " + items.size() + "  but request from start " + startIndex));
                    return;
                }

                // E.g. 25 items, pageSize 10, pageIndex 2: start 20, end 25, five items, and
                // hasMore then comes only from the field.
                int endIndex = Math.min(pageSize + startIndex, items.size());

                Page<T> ret = new Page<T>();
                ret.items = new ArrayList<T>(items.subList(startIndex, endIndex));
                ret.hasMore = endIndex < items.size() || hasMore;

                if( ret.items.size() != 0 ) {
                    awaitingAdvance = true;
                    if( autoAdvance ) {
                        advancePage();
                    }
                }
                it.onNext(ret);

                // Only the slice that reaches the list's end completes the stream; earlier slices
                // emit without completing.
                if( endIndex >= items.size() ) {
                    it.onComplete();
                }
            }
        });
    }

    //将本地存储操作与网络获取做了整合
    private io.reactivex.Observable<Page<T>> fetchRemotePage() {
        io.reactivex.Observable<Page<T>> result;
        if( hasMore && fetcher != null ) {
            // The fetch runs on the io scheduler and its result is handled on the main thread, so
            // setItems replaces the list and resets the index there.
            result = fetcher.fetch().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap(
                    new io.reactivex.functions.Function<List<T>, ObservableSource<Page<T>>>() {
                        @Override
                        public ObservableSource<Page<T>> apply(List<T> ret) {
                            setItems(ret);
                            if (ret.size() != 0) {
                                return loadLocalPage();
                            }
                            // An empty fetch still emits one page, carrying the current hasMore.
                            return io.reactivex.Observable.just(new Page<T>(ret, hasMore));
                        }
                    });

        } else {
            result = null;
        }
        return result;
    }

    public void setFetcher(Fetcher<List<T>> fetcher) {
        this.fetcher = fetcher;
    }


    /**
     * setItems copies into this list, so later changes to the caller's list do not change the
     * pages.
     */
    private List<T> items = new ArrayList<T>();

    /**
     * pageIndex is the next page to serve; pageSize is fixed by the constructor.
     */
    private int  pageIndex = 0, pageSize;

    // reported as the last page's hasMore and also enables remote fetching
    private boolean hasMore = true;

    // set when a non-empty page was served, cleared by advancePage()
    private boolean awaitingAdvance = false;

    // advance right after serving a page
    private boolean autoAdvance = true;

    private Fetcher<List<T>> fetcher;
}
