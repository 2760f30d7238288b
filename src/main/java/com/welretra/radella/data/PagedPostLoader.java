/*
 * Pages brief items that carry post ids through a PagingList, resolves those ids to Post objects
 * with a shared DataMerger, and lets the subclass assemble the final items. refresh forces a
 * remote load, loadMore serves the next local page and turns to the remote fetch when the local
 * list runs out, and loadWithExtras reads the subclass's disk cache on its first call.
 * Auto-advance is off and the page index moves only inside the combine step, so a page whose post
 * lookup fails is served again on the next call.
 */
package com.welretra.radella.data;

import com.sytavik.welretra.link.PostIdProvider;
import com.sytavik.welretra.protocol.model.Post;

import com.welretra.radella.common.RxTransformers;

import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 输出Post相关数据的分页加载器
 * @param <T1>用于获取PostId的类型
 * @param <T2> 最终生成的Item类型
 */

public abstract class PagedPostLoader<T1 extends PostIdProvider, T2> {

    public io.reactivex.Observable<Page<T2>> refresh() {
        initialized = true;
        // fetchNextPage throws when hasMore is false, so it is forced on first; the fetched list
        // replaces the pager's items and resets the page index.
        pager.setHasMore(true);
        return applySources(pager.fetchNextPage());
    }

    public io.reactivex.Observable<Page<T2>> loadMore() {
        initialized = true;
        // The remote fetch runs only once the local list is exhausted and hasMore still allows it.
        return applySources(pager.fetchPage());
    }

    public io.reactivex.Observable<Page<T2>> loadWithExtras() {
        // Resolves posts only through getExtraSources, not PostLoader's sources.
        return mergeSources(loadInitial(), getExtraSources());
    }

    /*
     * 现有数据源[DB]--->提前加载的本地数据->存储到PagingList
     */
    protected io.reactivex.Observable<Page<T1>> loadInitial() {
        io.reactivex.Observable<Page<T1>> ret;
        // Only the first load reads the disk cache; the flag is set while the chain is built, not
        // when it runs.
        if( !initialized ) {
            // 提前加载
            ret = fetchAndStore().flatMap(new io.reactivex.functions.Function<List<T1>, ObservableSource<Page<T1>>>() {
                @Override
                public ObservableSource<Page<T1>> apply( List<T1> ignore) {
                    // fetchLocalPage turns an empty cache into an empty page with hasMore true
                    // instead of an error.
                    return pager.fetchLocalPage();
                }
            });
            initialized = true;
        } else {
            ret = pager.fetchPage();
        }
        return ret;
    }

    /*
     * 从磁盘读取数据->到PagingList
     */
    private io.reactivex.Observable<List<T1>> fetchAndStore() {
        return io.reactivex.Observable.fromCallable(new Callable<List<T1>>() {
            @Override
            public List<T1> call() {
                List<T1> ret = loadCached();
                // setItems also resets the page index; a null cache leaves the pager empty and
                // emits an empty list.
                pager.setItems(ret);
                return ret != null ? ret : new ArrayList<T1>();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /*
     * 本地数据->合并扩展数据源->最终结果
     */
    protected io.reactivex.Observable<Page<T2>> applySources(io.reactivex.Observable<Page<T1>> source) {
        return mergeSources(source, PostLoader.getSources());
    }

    /*
     * PagingList(本地)数据源->PostBrief [->扩展数据源]->
     */
    protected io.reactivex.Observable<Page<T2>> mergeSources(io.reactivex.Observable<Page<T1>> source,
            final List<DataMerger.DataSource<Long, Post>> sources) {
        return source.flatMap(new io.reactivex.functions.Function<Page<T1>, ObservableSource<Page<T2>>>() {
            @Override
            public ObservableSource<Page<T2>> apply(final Page<T1> page) throws Exception {
                // Runs before the ids are resolved, so a subclass can change pager state first.
                onItemsLoaded(page.items);
                List<Long> postIds = extractPostIds().apply(page.items);
                // Duplicate ids are dropped before lookup and their order is lost, which is
                // harmless because combine reads posts from a map; e.g. [7, 7, 3] becomes {3, 7}.
                HashSet<Long> distinctIds = new HashSet<>(postIds);
                postIds.clear();
                postIds.addAll(distinctIds);
                return merger.mergeAndCombine(postIds, new DataMerger.Combiner<Long, Post, Page<T2>>() {
                    @Override
                    public io.reactivex.Observable<Page<T2>> combine(List<Long> postIds, Map<Long, Post> cached) {
                        // Moves to the next page only after every source has answered; advancePage
                        // does nothing unless a non-empty local page was served.
                        pager.advancePage();
                        // page.items, not the deduplicated ids, drives assembly, so repeated
                        // briefs each get an item.
                        List<T2> items = assemble(page.items, cached);
                        Page<T2> result = new Page<T2>(items, page.hasMore);
                        onPageAssembled(page.items, result, sources);
                        return io.reactivex.Observable.just(result);
                    }
                }, sources);
            }
        }).compose(RxTransformers.applySchedulers());
    }

    private io.reactivex.functions.Function<List<T1>, List<Long>> extractPostIds() {
        return new io.reactivex.functions.Function<List<T1>, List<Long>>() {
            @Override
            public List<Long> apply(List<T1> postBriefs) {
                List<Long> ret = new ArrayList<Long>();
                for (T1 item : postBriefs) {
                    ret.add(item.getPostId());
                }
                return ret;
            }
        };
    }

    /**
     * An empty list makes DataMerger throw inside mergeSources, so loadWithExtras fails unless a
     * subclass overrides this.
     */
    protected List<DataMerger.DataSource<Long, Post>> getExtraSources() {
        return new ArrayList<DataMerger.DataSource<Long, Post>>();
    }

    public PagedPostLoader(int itemCount) {
        this.pager = new PagingList<T1>(null, itemCount);
        // createFetcher is called from this constructor, before any subclass constructor body has
        // run.
        this.pager.setFetcher(createFetcher());
        this.pager.setAutoAdvance(false);
        this.merger = PostLoader.getPostCache();
    }

    /*
     * 分页
     */
    protected PagingList<T1> pager;
    private boolean initialized = false;
    protected DataMerger<Long, Post> merger;

    public abstract List<T2> assemble(List<T1> list, Map<Long, Post> posts);

    // 网络获取
    public abstract Fetcher<List<T1>> createFetcher();

    // 本地缓存
    protected List<T1> loadCached() {
        // fetchAndStore treats null as an empty cache.
        return null;
    }

    protected void onItemsLoaded(List<T1> loaded) {
    }

    protected void onPageAssembled(
            List<T1> sourceItems,
            Page<T2> list,
            List<DataMerger.DataSource<Long, Post>> postSources) {

    }
}
