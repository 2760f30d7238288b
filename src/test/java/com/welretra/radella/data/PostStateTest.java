/*
 * Checks the logged-in user's likes and blocks through the LikeManager and BlockManager singletons
 * and the user database. A change shows in memory at once while its row is written in the
 * background, so the tests poll the database. onBeforeClose empties memory, and onAfterOpen, run
 * off the main thread, reloads it from the rows. The block test also refills memory from the
 * server with loadBlockedUsers and filters posts by a blocked post id.
 */
package com.welretra.radella.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.ServicesSetupB;
import com.sytavik.welretra.db.LikedPostEntity;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.welretra.radella.WelretraApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Likes and blocks of the logged-in user: in memory at once, in the user database, back on reopen. */
@RunWith(RobolectricTestRunner.class)
public class PostStateTest {

    /** Room refuses the main thread. */
    private static <T> T offMain(Callable<T> query) {
        try {
            // Runs the query on a new single-thread executor and blocks on its result. Any
            // failure, including one thrown by the query, ends the test as an AssertionError.
            return Executors.newSingleThreadExecutor().submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Post post(long id, long likes) {
        Post post = new Post();
        post.postId = id;
        post.likeCount = likes;
        return post;
    }

    /**
     * Collects the post id of every row in the liked-posts table, read off the main thread.
     */
    private static List<Long> likedRows(UserDb db) {
        List<Long> ids = new ArrayList<>();
        for (LikedPostEntity row : offMain(() -> db.likedPostDao().fetchAll())) {
            ids.add(row.postId);
        }
        return ids;
    }

    @Test
    public void likesCountOnceAreStoredAndComeBackWhenTheDatabaseReopens() {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        // The returned uid names the user whose state is closed and reopened below.
        long uid = flow.login("5556601");
        UserDb db = app.getDatabase().getUserDb();
        LikeManager likes = LikeManager.getInstance();
        Post post = post(9001, 4);

        assertTrue(likes.likePost(post));
        // A second like is refused, and the count stays at 4 + 1 = 5.
        assertFalse(likes.likePost(post));
        assertEquals(5, post.likeCount);
        assertTrue(likes.isPostLiked(post));
        KitFlow.waitFor(() -> likedRows(db).contains(9001L));
        // Closing empties the in-memory set, so the post reads as not liked until the reopen.
        likes.onBeforeClose(uid);
        assertFalse(likes.isPostLiked(post));
        offMain(() -> { likes.onAfterOpen(uid); return null; });
        assertTrue(likes.isPostLiked(post));

        // a liked post never shows 0 likes; a location that only gives the latitude is dropped
        Post shown = post(9001, 0);
        shown.latitude = 39.9;
        shown.location = "39°54'N";
        // shown is a new object with the liked id 9001, so it counts as liked by its id, and its 0
        // likes become 1.
        PostNormalizer.fixLikeCount(shown);
        PostNormalizer.clearDegreeLocation(shown);
        assertEquals(1, shown.likeCount);
        assertNull(shown.location);

        assertTrue(likes.unlikePost(post));
        // Unliking undoes the earlier increment: 5 back to 4.
        assertEquals(4, post.likeCount);
        KitFlow.waitFor(() -> !likedRows(db).contains(9001L));
        // unliking what was never liked changes nothing
        Post other = post(9002, 3);
        assertFalse(likes.unlikePost(other));
        assertEquals(3, other.likeCount);

        PostCommentInfo comment = new PostCommentInfo();
        comment.commentid = 77;
        // Comment 77 was never liked, so the first unlike fails. The second argument is null in
        // every call here.
        assertFalse(likes.unlikeComment(comment, null));
        assertTrue(likes.likeComment(comment, null));
        assertTrue(likes.isCommentLikedById(77L));
        assertTrue(likes.unlikeComment(comment, null));
        assertFalse(likes.isCommentLikedById(77L));
    }

    @Test
    public void blocksGoThroughTheServerAndStaySortedInMemoryTheDatabaseAndTheServersList() {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        long uid = flow.login("5556602");
        BlockManager blocks = BlockManager.getInstance();
        for (long id : new long[]{30005, 30001, 30003}) {
            // Each block is awaited, so the three server calls finish in the order 30005, 30001,
            // 30003.
            ServicesSetupB.await(blocks.blockUser(id));
        }
        ServicesSetupB.await(blocks.unblockUser(30003));
        // The change stream holds the last id that changed, which is the unblocked 30003.
        assertEquals(Long.valueOf(30003), blocks.getBlockedUserChanges().getValue());
        assertTrue(blocks.isBlockedUser(30001) && blocks.isBlockedUser(30005));
        assertFalse(blocks.isBlockedUser(30003));
        UserDb db = app.getDatabase().getUserDb();
        // The rows come back sorted, 30001 before 30005, although 30005 was blocked first.
        KitFlow.waitFor(() -> offMain(() -> db.blockedUserDao().fetchAll()).equals(Arrays.asList(30001L, 30005L)));

        blocks.onBeforeClose(uid);
        assertFalse(blocks.isBlockedUser(30001));
        offMain(() -> { blocks.onAfterOpen(uid); return null; });
        assertTrue(blocks.isBlockedUser(30001) && blocks.isBlockedUser(30005));
        blocks.onBeforeClose(uid);
        // Memory is empty after the close, and loadBlockedUsers refills it asynchronously, hence
        // the wait.
        blocks.loadBlockedUsers();
        KitFlow.waitFor(() -> blocks.isBlockedUser(30001) && blocks.isBlockedUser(30005));

        // a blocked post is left out of later lists
        blocks.blockPost(501);
        List<Post> posts = Arrays.asList(post(500, 0), post(501, 0));
        // The block is stored in the background, so filtering is polled until post 501 drops out.
        KitFlow.waitFor(() -> offMain(() -> blocks.filterBlockedPosts(posts)).size() == 1);
        assertEquals(500, offMain(() -> blocks.filterBlockedPosts(posts)).get(0).postId);
    }
}
