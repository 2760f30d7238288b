/*
 * Holds up to 500 posts in an LRU cache, each stamped with the time it was stored, so readers can
 * reject entries older than a given number of seconds. mergePost is the write path used by the
 * loaders: it either stores a new post or folds new data into the cached object, and then
 * normalizes the result.
 */
package com.welretra.radella.data;

import android.util.LruCache;
import android.util.Pair;

import com.sytavik.welretra.protocol.model.Post;

import java.util.ArrayList;
import java.util.List;

public class PostMemoryCache {

    private static PostMemoryCache INSTANCE = new PostMemoryCache();

    public static PostMemoryCache getInstance() {
        return INSTANCE;
    }

    private Integer maxSize = 500;
    private LruCache<Long, Pair<Post, Long>> cache;

    private PostMemoryCache() {
        // LruCache counts each entry as size 1 by default, so the limit is 500 posts, and the
        // least recently used one is evicted first.
        cache = new LruCache<Long, Pair<Post, Long>>(maxSize);
    }

    public io.reactivex.Observable<List<Post>> loadPostsFromCache(final List<Long> postIds,
                                                 final long maxDurationSeconds) {
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<List<Post>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<List<Post>> emitter) {
                // Misses and stale entries are skipped, so the emitted list can be shorter than
                // postIds. One list is emitted, followed by completion.
                List<Post> posts = new ArrayList<Post>();
                for (Long postId : postIds) {
                    Post post = getCachedPostWithin(postId, maxDurationSeconds);
                    if (post != null) {
                        posts.add(post);
                    }
                }

                emitter.onNext(posts);
                emitter.onComplete();
            }
        });
    }

    public Post getCachedPost(Long postId) {
        return getCachedPostWithin(postId, 0);
    }

    public void putPost(Post post) {
        // Storing the post again restarts its age clock.
        Pair<Post, Long> item = new Pair<Post, Long>(post, System.currentTimeMillis());
        cache.put(post.postId, item);
    }

    public Post mergePost(Post newPost, boolean referenceOnly) {
        // With referenceOnly true, an existing cached object is returned unchanged and is not
        // restamped. With false, the new fields are copied into it and it is stored again.
        // Normalization runs on whichever object is returned.
        Post post = getCachedPost(newPost.postId);
        if (post != null) {
            if (!referenceOnly) {
                post.copy(newPost);
                // WARNING: side effect
                putPost(post);
            }
        } else {
            post = newPost;
            putPost(post);
        }

        PostNormalizer.fixLikeCount(post);
        PostNormalizer.clearDegreeLocation(post);

        return post;
    }

    public Post getCachedPostWithin(Long postId, long maxDurationSeconds) {
        Post post = null;
        Pair<Post, Long> item = cache.get(postId);
        if (item != null) {
            // 如果没有时间限制 或是在时间范围内
            if (maxDurationSeconds <= 0 || (System.currentTimeMillis() - item.second) / 1000 <= maxDurationSeconds) {
                // The age is truncated to whole seconds. With a 300 s limit, an entry 300.9 s old
                // counts as 300 and is returned, while one 301 s old is not. A limit of 0 or below
                // turns the check off.
                post = item.first;
            }
        }
        return post;
    }
}
