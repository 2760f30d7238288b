/*
 * Loads posts by id through a DataMerger keyed by post id, giving it a memory source and then a
 * network source. The memory source returns cached posts that are no older than 300 seconds. The
 * network source fetches posts by id and passes them through mergeWithMemory, so the memory cache
 * keeps one Post object per id. Merging replaces each incoming post with the cached instance where
 * one exists, so callers holding that instance see later updates.
 */
package com.welretra.radella.data;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.db.PostEntity;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostIdsParam;
import com.welretra.radella.common.RxTransformers;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.util.ArrayList;
import java.util.List;

public class PostLoader {

    /**
     * Built lazily on first use and then reused. keyOf tells the merger which id each returned
     * post answers.
     */
    protected static DataMerger<Long, Post> getPostCache() {
        if (postCache == null) {
            postCache = new DataMerger<Long, Post>() {
                @Override
                public Long keyOf(Post item) {
                    return item.getPostId();
                }
            };
        }

        return postCache;
    }

    private static DataMerger<Long, Post> postCache;

    public static io.reactivex.Observable<List<Post>> loadPosts(List<Long> postIds) {
        // Subscription work runs on the io scheduler instead of the caller's thread.
        return getPostCache().merge(postIds, getSources()).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * referenceOnly is passed straight to PostMemoryCache.mergePost. When save is true, the merged
     * posts are also written to the common database's post table inside the same map step.
     */
    private static ObservableTransformer<List<Post>, List<Post>> postTransformer(final boolean referenceOnly,
                                                             final boolean save) {
        return new ObservableTransformer<List<Post>, List<Post>>() {
            @Override
            public ObservableSource<List<Post>> apply(io.reactivex.Observable<List<Post>> v) {
                return v.map(new io.reactivex.functions.Function<List<Post>, List<Post>>() {
                    @Override
                    public List<Post> apply(List<Post> posts) {
                        List<Post> merged = mergeWithMemory(posts, referenceOnly);
                        if (save) {
                            savePostEntities(merged);
                        }

                        return merged;
                    }
                });
            }
        };
    }

    public static List<DataMerger.DataSource<Long, Post>> getSources() {
        List<DataMerger.DataSource<Long, Post>> sources = new ArrayList<>();
        // The memory source is listed before the network source.
        sources.add(getMemorySource());
        sources.add(getNetworkSource());
        return sources;
    }

    private static DataMerger.DataSource<Long, Post> getMemorySource() {
        if (memorySource == null) {
            memorySource = new DataMerger.DataSource<Long, Post>("memory") {
                @Override
                public io.reactivex.Observable<List<Post>> fetch(List<Long> postIds) {
                    // 300 is the maximum entry age in seconds, so older cache entries count as
                    // missing.
                    return PostMemoryCache.getInstance().loadPostsFromCache(postIds, 300L);
                }
            };
        }

        return memorySource;
    }

    private static DataMerger.DataSource<Long, Post> memorySource;

    private static DataMerger.DataSource<Long, Post> getNetworkSource() {
        if (networkSource == null) {
            networkSource = new DataMerger.DataSource<Long, Post>("network") {
                @Override
                public io.reactivex.Observable<List<Post>> fetch(List<Long> postIds) {
                    // With referenceOnly false, each fetched post overwrites the fields of any
                    // cached copy and refreshes its timestamp. With save false, nothing is written
                    // to the database here.
                    return CacheRegistry.getPrimaryItem().fetchPostsByIds(PostIdsParam.withList(postIds))
                            .compose(RxTransformers.unwrapResponse(false)).compose(postTransformer(false, false));
                }
            };
        }

        return networkSource;
    }

    private static DataMerger.DataSource<Long, Post> networkSource;

    /**
     * Converts each post with toEntity and inserts the whole batch in one DAO call on the calling
     * thread.
     */
    private static void savePostEntities(List<Post> posts) {
        List<PostEntity> entities = new ArrayList<>();
        for (Post post : posts) {
            entities.add(post.toEntity());
        }

        ServiceLocator.getCommonDb().postDao().insert(entities);
    }

    /**
     * The output keeps the input order and size. Each element is either the cached instance or the
     * new post, which is now stored in the cache.
     */
    public static List<Post> mergeWithMemory(List<Post> posts, boolean referenceOnly) {
        List<Post> newPosts = new ArrayList<>();
        PostMemoryCache memoryCache = PostMemoryCache.getInstance();
        for (Post post : posts) {
            newPosts.add(memoryCache.mergePost(post, referenceOnly));
        }
        return newPosts;
    }

    public static Post mergePost(Post newPost, boolean referenceOnly) {
        return PostMemoryCache.getInstance().mergePost(newPost, referenceOnly);
    }
}
