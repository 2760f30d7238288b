/*
 * Checks the home tab's follow feed against the stubbed server. Each test resets the server,
 * starts the app, logs in, then adds users, follows, posts and shares, opens feed page 0, pulls to
 * refresh and waits for the list's texts. Which users are followed and who shared what decides the
 * rows and their order. The tests check that unfollowed authors stay out, that each share gets its
 * own row at its share time, and that a blocked user's own post is dropped. Login must come before
 * the follows, since they need the user's id.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.data.BlockManager;
import com.welretra.radella.ui.post.PostScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The follow feed of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class FollowFeedTest {

    @Test
    public void postsOfFollowedUsersAndTheirSharesShow() {
        AppFlow app = new AppFlow();
        // Reset first, so the feed holds only the users and posts this test adds.
        app.api.reset();
        app.start();
        long me = PostScreens.login(app, "3001000101");
        app.api.addUser(5551001, "Friend");
        app.api.addUser(5551002, "Stranger");
        // Only Friend is followed, so Stranger's own post must stay out; his second post can enter
        // only through Friend's share.
        app.api.follow(me, 5551001);
        Posts posts = app.api.posts();
        posts.addImages(5551002, "stranger's post", "/img/a.png");
        Posts.Post shared = posts.addImages(5551002, "shared by friend", "/img/b.png");
        posts.addImages(5551001, "friend's post", "/img/c.png");
        // The share is made last, after Friend's own post, so it is the newest entry.
        posts.shareToFollowers(5551001, shared.id);

        FollowFragment follow = (FollowFragment) PostScreens.feed(app, 0);
        RecyclerView list = PostScreens.list(follow.getView());
        PostScreens.refresh(follow);
        // Two rows are expected: Friend's share, then Friend's post; Stranger's own post is
        // absent.
        KitFlow.waitFor(() -> PostScreens.texts(list).size() == 2);
        assertEquals("[shared by friend, friend's post]", PostScreens.texts(list).toString());
    }

    @Test
    public void aPostSharedTwiceIsFetchedOnceAndBlockedUsersPostsAreLeftOut() {
        AppFlow app = new AppFlow();
        app.api.reset();
        app.start();
        long me = PostScreens.login(app, "3001000102");
        // Three users, 5551011 to 5551013, are each created and followed.
        for (long uid = 5551011; uid <= 5551013; uid++) {
            app.api.addUser(uid, "User" + uid);
            app.api.follow(me, uid);
        }
        Posts posts = app.api.posts();
        Posts.Post popular = posts.addImages(5551011, "shared twice", "/img/a.png");
        posts.addImages(5551013, "from the one I block", "/img/b.png");
        // Two shares of one post, first by 5551012, then by 5551013, so the shared post is reached
        // three ways.
        posts.shareToFollowers(5551012, popular.id);
        posts.shareToFollowers(5551013, popular.id);

        FollowFragment follow = (FollowFragment) PostScreens.feed(app, 0);
        RecyclerView list = PostScreens.list(follow.getView());
        PostScreens.refresh(follow);
        // one entry a sharer, the newest first, and the post's own entry
        KitFlow.waitFor(() -> PostScreens.texts(list).equals(java.util.Arrays.asList(
                "shared twice", "shared twice", "from the one I block", "shared twice")));

        // Blocking 5551013 should drop only the post it wrote; the three rows of the shared post
        // stay.
        BlockManager.getInstance().blockUser(5551013).subscribe();
        // Wait until the block is recorded, so the refresh below sees it.
        KitFlow.waitFor(() -> BlockManager.getInstance().isBlockedUser(5551013));
        PostScreens.refresh(follow);
        KitFlow.waitFor(() -> PostScreens.texts(list).equals(java.util.Arrays.asList("shared twice", "shared twice", "shared twice")));
    }

    @Test
    public void aPostSharedBeforeAndAfterAnotherShowsAtEachShareTime() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        app.start();
        long me = PostScreens.login(app, "3001000103");
        for (long uid = 5551021; uid <= 5551023; uid++) {
            app.api.addUser(uid, "User" + uid);
            app.api.follow(me, uid);
        }
        // the VIP's posts come in the feed's second list, merged into the first
        app.api.userRecord(5551023).put("viplevel", 1);
        // Author is not followed, so his post can reach the feed only through the two shares.
        app.api.addUser(5551024, "Author");
        Posts posts = app.api.posts();
        Posts.Post shared = posts.addImages(5551024, "shared", "/img/a.png");
        // Order of events: a share by 5551021, the VIP's post, then a share by 5551022.
        posts.shareToFollowers(5551021, shared.id);
        posts.addImages(5551023, "between", "/img/b.png");
        posts.shareToFollowers(5551022, shared.id);

        FollowFragment follow = (FollowFragment) PostScreens.feed(app, 0);
        RecyclerView list = PostScreens.list(follow.getView());
        PostScreens.refresh(follow);
        // Newest first gives 5551022's share, then the VIP's "between", then 5551021's share, so
        // the merged second list must fall in by time.
        KitFlow.waitFor(() -> PostScreens.texts(list).size() == 3);
        assertEquals("[shared, between, shared]", PostScreens.texts(list).toString());
    }
}
