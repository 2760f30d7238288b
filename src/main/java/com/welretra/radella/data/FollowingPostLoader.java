/*
 * Loads the following feed: one remote request returns a user timeline and a VIP timeline, which
 * are merged into one list, newest first, stripped of blocked posts and saved as JSON in per-user
 * SharedPreferences. PagedPostLoader pages that list ten briefs at a time and resolves each
 * brief's post id to a Post before assemble pairs each post with its brief. Remote fetching stays
 * on only while nothing is cached or loaded; saveToCache and onItemsLoaded both turn it off once
 * items exist.
 */
package com.welretra.radella.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.FollowingPostBrief;
import com.sytavik.welretra.protocol.model.FollowingPostList;
import com.sytavik.welretra.protocol.model.Post;

import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.model.SharedPostItem;

import io.reactivex.ObservableSource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FollowingPostLoader extends PagedPostLoader<FollowingPostBrief, SharedPostItem> {
    public FollowingPostLoader() {
        // Page size handed to PagingList: each local page holds at most ten briefs.
        super(10);
    }

    @Override
    public Fetcher<List<FollowingPostBrief>> createFetcher() {
        Fetcher<List<FollowingPostBrief>> result = new Fetcher<List<FollowingPostBrief>>() {

            @Override
            public io.reactivex.Observable<List<FollowingPostBrief>> fetch() {
                // Counts every request before its outcome is known; logSuccess and logFailure
                // count the outcomes.
                AnalyticsLogger.logEvent(null,"接口统计","Following接口","总请求数",1L);
                // Steps run in order: unwrap the response, count success or failure, merge both
                // timelines, filter blocked posts, then save, so the saved list is the filtered
                // one.
                return CacheRegistry.getPrimaryItem().fetchFollowingPosts(SharedInstance.instance)
                        .compose(RxTransformers.<FollowingPostList>unwrapResponse(false))
                        .doOnNext((io.reactivex.functions.Consumer<FollowingPostList>) ret -> logSuccess(ret))
                        .doOnError((io.reactivex.functions.Consumer<Throwable>) error -> logFailure(error))
                        .flatMap(new io.reactivex.functions.Function<FollowingPostList, ObservableSource<List<FollowingPostBrief>>>() {
                            @Override
                            public ObservableSource<List<FollowingPostBrief>> apply(FollowingPostList ret) {
                                List<FollowingPostBrief> merged = mergeTimelines(ret);
                                return BlockManager.getInstance().filterBlockedPostsAsync(merged);
                            }
                        })
                        .doOnNext((io.reactivex.functions.Consumer<List<FollowingPostBrief>>) ret -> saveResults(ret));
            }

            private void logSuccess(FollowingPostList ret){
                AnalyticsLogger.logEvent(null,"接口统计","Following接口","接口处理成功数",1L);
            }

            private void logFailure(Throwable r){
                AnalyticsLogger.logEvent(null,"接口统计","Following接口","接口处理失败数",1L);
            }

            private void saveResults(List<FollowingPostBrief> ret) {
                saveToCache(ret);
            }
        };

        return result;
    }

    /**
     * 两个列表的排序:按照时间倒序来排列;如果时间相同的,就按照postid 倒序
     */
    private List<FollowingPostBrief>
    mergeTimelines(FollowingPostList postList) {
        ArrayList<FollowingPostBrief> merged = new ArrayList<FollowingPostBrief>();
        // Both timelines go through the same sorted insert, so the result is one ordered list
        // whichever timeline an item came from; an item equal under the comparator to one already
        // present is dropped.
        insertSorted(postList.usertimelinelist, merged);
        insertSorted(postList.viptimelinelist, merged);
        return merged;
    }

    /*
     * 插入一个List到另一个List,保持有序
     */
    private void insertSorted(List<FollowingPostBrief> inList, List<FollowingPostBrief> outList) {
        // outList must already be sorted by this comparator for binarySearch to work, and
        // inserting at the reported point keeps it sorted.
        Comparator<FollowingPostBrief> compare = createComparator();
        for (FollowingPostBrief item : inList) {
            // A negative result encodes the insertion point as -(point)-1, e.g. -3 means index 2;
            // a non-negative result means an equal item exists, so this one is skipped.
            int pos = Collections.binarySearch(outList, item, compare);
            if (pos < 0) {
                outList.add(-pos - 1, item);
            }
        }
    }

    /**
     * Newer createtime sorts first, then larger postid; e.g. (time 200, id 5) precedes (time 100,
     * id 9). Items with the same postid and createtime are ordered by shareuserid ascending, and
     * are equal only when shareuserid also matches.
     */
    private Comparator<FollowingPostBrief> createComparator() {
        return new Comparator<FollowingPostBrief>() {
            @Override
            public int compare(FollowingPostBrief item1, FollowingPostBrief item2) {
                //两者的postID 相同
                if (item1.postid == item2.postid && item1.createtime == item2.createtime) {
                    // 比较userid
                    if (item1.shareuserid > item2.shareuserid) {
                        // With the same post and time, the lower shareuserid sorts first, so one
                        // post shared by two users keeps two entries in the merged list.
                        return 1;
                    } else if (item1.shareuserid < item2.shareuserid ) {
                        return -1;
                    } else {
                        return 0; // 完全一样
                    }
                }

                // 两者的时间
                if (item1.createtime > item2.createtime) {
                    return -1;
                } else if (item1.createtime < item2.createtime) {
                    return 1;
                }

                if (item1.postid > item2.postid) {
                    return -1;
                } else if (item1.postid < item2.postid) {
                    return 1;
                }else {
                    return 0; //完全一样
                }
            }
        };
    }

    @Override
    public List<SharedPostItem> assemble(List<FollowingPostBrief> items, Map<Long, Post> posts) {
        // Keeps the brief order; a brief whose post was not resolved, or whose poster is blocked,
        // produces no item, so a page can hold fewer items than briefs.
        List<SharedPostItem> result = new ArrayList<SharedPostItem>();
        for (FollowingPostBrief brief : items) {
            Post post = posts.get(brief.getPostId());
            if (post != null) {
                if (BlockManager.getInstance().isBlockedUser(post.getPosterId())) {
                    continue;
                }
                result.add(SharedPostItem.fromBrief(post, brief));
            }
        }
        return result;
    }

    private String prefsName() {
        // Includes the current user id so each account reads and writes its own preferences file.
        return "FollowingPost_user_" + ServiceLocator.getCurrentUserId();
    }

    private void saveToCache(List<FollowingPostBrief> items) {
        try {
            SharedPreferences preferences =
                    ServiceLocator.getComponent().getApplicationContext().getSharedPreferences(prefsName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            com.google.gson.Gson g = new com.google.gson.Gson();
            // Stored as one JSON array under a single key; loadCached reads that key back with a
            // matching list type token.
            String infoString = g.toJson(items);
            editor.putString("FollowingPostBrief", infoString);
            // commit writes before returning; if anything in this block throws, the hasMore update
            // below is skipped.
            editor.commit();

            // remote fetching stays enabled only while nothing is cached
            pager.setHasMore(items.size() == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onItemsLoaded(List<FollowingPostBrief> loaded) {
        // remote fetching stays enabled only while the pager is empty
        pager.setHasMore(pager.getItemCount() == 0);
        // mergeSources calls this for every page after the pager already holds the list that page
        // came from, so the count reflects that list.
        super.onItemsLoaded(loaded);
    }

    @Override
    protected List<FollowingPostBrief> loadCached() {
        try {
            SharedPreferences preferences =
                    ServiceLocator.getComponent().getApplicationContext().getSharedPreferences(prefsName(), Context.MODE_PRIVATE);
            Type itemType = new com.google.gson.reflect.TypeToken<List<FollowingPostBrief>>() {
            }.getType();
            com.google.gson.Gson g = new com.google.gson.Gson();
            // The "[]" default makes a first run yield an empty list; blocked posts are filtered
            // again at load time, not only when saved.
            List<FollowingPostBrief> result = (List<FollowingPostBrief>) g.fromJson(preferences.getString("FollowingPostBrief", "[]"), itemType);
            return BlockManager.getInstance().filterBlockedPosts(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse failure is treated as an empty cache.
            return new ArrayList<FollowingPostBrief>();
        }
    }

    @Override
    protected List<DataMerger.DataSource<Long, Post>> getExtraSources() {
        // Used by loadWithExtras in place of PostLoader's sources, so there post ids are resolved
        // only through this database source.
        List<DataMerger.DataSource<Long, Post>> result = new ArrayList<DataMerger.DataSource<Long, Post>>();
        result.add(createPostSource());
        return result;
    }

    private DataMerger.DataSource<Long, Post> createPostSource() {
        return new DataMerger.DataSource<Long, Post>() {
            @Override
            public io.reactivex.Observable<List<Post>> fetch(final List<Long> postIds) {
                // The query runs only when subscribed, on the io scheduler; with no fetchFallback
                // override, a database error ends the merge.
                return io.reactivex.Observable.fromCallable(new Callable<List<Post>>() {
                    @Override
                    public List<Post> call() {
                        return PostStore.loadPosts(ServiceLocator.getCommonDb().postDao(), postIds);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new io.reactivex.functions.Function<List<Post>, List<Post>>() {
                    @Override
                    public List<Post> apply(List<Post> loaded) {
                        return PostLoader.mergeWithMemory(loaded, true);
                    }
                });
            }
        };
    }

    //保存该List里面的Post详情数据
    public void savePosts(List<SharedPostItem> posts) {
        // Collects each item's post and inserts them with sync false, so the write is handed to
        // the executor rather than run on this thread.
        if (posts == null) return;

        List<Post> list = new ArrayList<Post>();
        for (SharedPostItem item : posts) {
            list.add(item.post);
        }

        PostStore.insertPosts(ServiceLocator.getCommonDb().postDao(), list, false);
    }
}
