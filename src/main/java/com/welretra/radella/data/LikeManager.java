/*
 * Keeps the user's liked posts and comments in two in-memory caches keyed by id, mirrors them to
 * the user database and reports each change to the server. Each like or unlike first flips the
 * cached entity's state through StateCacheUtil, which returns false when nothing changed. Only on
 * a real change does an apply method read that state back to update the model, drop cleared
 * entries, persist and send an event. The caches are emptied before the database closes and
 * reloaded from its liked tables after it opens.
 */
package com.welretra.radella.data;

import android.support.v4.util.LongSparseArray;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.LikedCommentEntity;
import com.sytavik.welretra.db.LikedPostEntity;
import com.sytavik.welretra.db.PostDao;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.link.ValueHolder;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.protocol.model.PostEventParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class LikeManager implements AppDataBase.DataBaseStateListener {
    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static LikeManager instance = new LikeManager();

    public static LikeManager getInstance() {
        return instance;
    }

    private LongSparseArray<LikedCommentEntity> commentCache = new LongSparseArray<>();
    private LongSparseArray<LikedPostEntity> postCache = new LongSparseArray<>();

    private Callable<LikedCommentEntity> commentFactory = new Callable<LikedCommentEntity>() {
        @Override
        public LikedCommentEntity call() {
            return new LikedCommentEntity();
        }
    };
    private Callable<LikedPostEntity> postFactory = new Callable<LikedPostEntity>() {
        @Override
        public LikedPostEntity call() {
            return new LikedPostEntity();
        }
    };

    public boolean isPostLiked(Post post) {
        return isPostLikedById(post.postId);
    }

    public boolean isPostLikedById(Long postId) {
        return StateCacheUtil.isFieldSet(postId, postCache);
    }

    /**
     * Returns false with no side effects when the post is already liked.
     */
    public boolean likePost(Post post) {
        boolean success = StateCacheUtil.tryAcquireFieldState(post.postId, postCache, postFactory);
        if (success) {
            applyPostLike(post);
        }
        return success;
    }

    /**
     * Records and persists the like, but unlike likePost it skips updating the post's counts,
     * reporting an event and saving the post record.
     */
    public boolean likePostSilently(Post post) {
        boolean success = StateCacheUtil.tryAcquireFieldState(post.postId, postCache, postFactory);
        if (success) {
            persistPostLike(post);
        }
        return success;
    }

    /**
     * consumeFieldState clears the flag first, so applyPostLike reads false and takes its unlike
     * branch, which removes the entry and deletes its row.
     */
    public boolean unlikePost(Post post) {
        boolean success = StateCacheUtil.consumeFieldState(post.postId, postCache);
        if (success) {
            applyPostLike(post);
        }
        return success;
    }

    public boolean isCommentLikedById(Long commentId) {
        return StateCacheUtil.isFieldSet(commentId, commentCache);
    }

    public boolean likeComment(PostCommentInfo comment, Post post) {
        boolean success = StateCacheUtil.tryAcquireFieldState(comment.commentid, commentCache, commentFactory);
        if (success) {
            applyCommentLike(comment, post);
        }
        return success;
    }

    public boolean unlikeComment(PostCommentInfo comment, Post post) {
        boolean success = StateCacheUtil.consumeFieldState(comment.commentid, commentCache);
        if (success) {
            applyCommentLike(comment, post);
        }
        return success;
    }

    @Override
    public void onBeforeClose(long id) {
        commentCache.clear();
        postCache.clear();
    }

    @Override
    public void onAfterOpen(long id) {
        commentCache.clear();
        postCache.clear();
        // Every fetched row is loaded as liked, since in this class an unlike deletes its row
        // instead of storing a cleared state.
        restoreCache(ServiceLocator.getUserDb().likedCommentDao().fetchAll(), commentCache);
        restoreCache(ServiceLocator.getUserDb().likedPostDao().fetchAll(), postCache);
    }

    private LikeManager() {
    }

    private void restoreCache(List<? extends ValueHolder<Long>> list, LongSparseArray cache) {
        Iterator<? extends ValueHolder<Long>> iterator = list.iterator();
        while (iterator.hasNext()) {
            ValueHolder<Long> holder = iterator.next();
            holder.setFieldState(true);
            // Keyed by the holder's field, so two rows with the same id leave only the later one
            // in the cache.
            cache.put(holder.getField().longValue(), holder);
        }
    }

    private void applyCommentLike(PostCommentInfo comment, Post post) {
        UserDb db = ServiceLocator.getUserDb();
        // The entity must already be cached; callers run this only after StateCacheUtil has placed
        // or updated it.
        LikedCommentEntity entity = commentCache.get(comment.commentid);
        boolean like = entity.getFieldState();
        if (!like) {
            comment.unlike();
            // Removed from the cache while the same entity object is still passed on for the
            // delete below.
            commentCache.remove(comment.commentid);
        } else {
            comment.like();
        }
        // Written asynchronously: the entity is inserted if its state is set and deleted if
        // cleared, judged when the task runs.
        StateCacheUtil.persistState(db.likedCommentDao(), entity, false);
        sendCommentLikeEvent(like, comment, post);
    }

    private void persistPostLike(Post post) {
        UserDb db = ServiceLocator.getUserDb();
        LikedPostEntity entity = postCache.get(post.postId);
        boolean like = entity.getFieldState();
        if (!like) {
            postCache.remove(post.postId);
        }
        StateCacheUtil.persistState(db.likedPostDao(), entity, false);
    }

    private void applyPostLike(Post post) {
        UserDb db = ServiceLocator.getUserDb();
        LikedPostEntity entity = postCache.get(post.postId);
        boolean like = entity.getFieldState();

        if (!like) {
            post.unlike();
            postCache.remove(post.postId);
        } else {
            post.like();
        }
        StateCacheUtil.persistState(db.likedPostDao(), entity, false);
        sendPostLikeEvent(like, post);

        savePostRecord(post);
    }

    /**
     * Saves the post, after its like or unlike, into the common database's post table through
     * PostStore.
     */
    private void savePostRecord(Post post) {
        PostDao postDao = ServiceLocator.getComponent().getDatabase().getCommonDb().postDao();
        List<Post> list = new ArrayList<>();
        list.add(post);
        PostStore.insertPosts(postDao, list, false);
    }

    private void sendPostLikeEvent(boolean like, Post post) {
        // A like reports event type 0 and an unlike type 10; comments use 7 and 8.
        int eventType = like ? 0 : 10;
        PostEventParam param = new PostEventParam(eventType, post);
        dispatchEvent(param);
    }

    private void sendCommentLikeEvent(boolean like, PostCommentInfo comment, Post post) {
        // Without a post there is nothing to attach the event to, so a comment change is persisted
        // but not reported.
        if (post == null) {
            return;
        }
        int eventType = like ? 7 : 8;
        PostEventParam param = new PostEventParam(eventType, post);
        param.targetcommentid = comment.commentid;
        param.targetcommentcontent = comment.content;
        param.targetcommentrecontent = comment.recontent;
        param.targetcommentuserid = comment.userid;

        dispatchEvent(param);
    }

    private void dispatchEvent(final PostEventParam param) {
        // Runs the report on RxJava's io scheduler and ignores its result; the error consumer
        // prints the stack trace so a failed report does not reach RxJava's global error handler.
        CacheRegistry.getPrimaryItem().reportPostEvent(param)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) {
                        Throwable t = (Throwable) o;
                        printError(t);
                    }

                    public void printError(Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

}
