/*
 * Checks where the /post/detail link leads for three posts. A post from an open account goes on to
 * the post browser. A deleted post, and a post from a private account, each end the detail screen
 * with a toast. open() builds the link intent with DeepLinkRouter, runs LinkActivity on it, and
 * takes the detail intent from whichever context started it, the link activity or the application.
 * The app field is shared with open(), so the test sets it before the first call.
 */
package com.welretra.radella.ui.post.postdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.lib.ui.LinkActivity;
import com.sytavik.welretra.link.DeepLinkRouter;
import com.welretra.radella.ui.post.PostBrowserActivity;
import com.welretra.radella.ui.post.PostScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** /post/detail from a link: the post in the browser, or why it cannot show. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
    /**
     * The test assigns this before calling open(), which reads it for the application context and
     * the stub server.
     */
    private AppFlow app;

    /** Follows the link of the post as a push hands it on; the detail screen it opens. */
    private PostDetailActivity open(Posts.Post post) {
        // Runs before each link so that an intent started by an earlier step is not taken for this
        // link's start.
        PostScreens.clearStarted(app);
        // The payload carries the path plus postid and posteruserid extras. The values are taken
        // from the stub post, so each call targets the post passed in.
        Intent link = DeepLinkRouter.buildIntent(app.app,
                "{path:'/post/detail',extra:{postid:" + post.id + ",posteruserid:" + post.poster + "}}");
        Activity linkActivity = Robolectric.buildActivity(LinkActivity.class, link).setup().get();
        // The detail screen may be started by the link activity itself or through the application
        // context. Both are polled, and the link activity's intent is taken first if there is one.
        KitFlow.waitFor(() -> shadowOf(linkActivity).peekNextStartedActivity() != null
                || shadowOf(app.app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(linkActivity).getNextStartedActivity();
        detail = detail != null ? detail : shadowOf(app.app).getNextStartedActivity();
        // Fails here if the link resolved to any screen other than the detail screen.
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(PostDetailActivity.class, detail).setup().get();
    }

    @Test
    public void aPostOpensInTheBrowserUnlessDeletedOrPrivate() throws Exception {
        app = new AppFlow();
        app.api.reset();
        app.start();
        PostScreens.login(app, "3001000501");
        app.api.addUser(5555001, "Open");
        // The isprivate flag on this author's record is what makes the third post refused.
        app.api.addUser(5555002, "Hidden").put("isprivate", true);
        Posts posts = app.api.posts();
        Posts.Post shown = posts.addImages(5555001, "come and see", "/img/a.png");

        PostDetailActivity detail = open(shown);
        // For a visible post, the detail screen starts the browser with its own intent.
        KitFlow.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(PostBrowserActivity.class.getName(), browse.getComponent().getClassName());
        ActivityController<PostBrowserActivity> browser = Robolectric.buildActivity(PostBrowserActivity.class, browse).setup();
        KitFlow.waitFor(() -> PostScreens.shown(browser.get().getWindow().getDecorView()).contains("come and see"));
        // back closes the browser and the detail screen under it
        browser.get().onBackPressed();
        browser.pause().stop().destroy();
        KitFlow.waitFor(detail::isFinishing);

        Posts.Post gone = posts.addImages(5555001, "soon gone", "/img/b.png");
        // The post is marked deleted on the stub only after it was created. The detail screen
        // should then finish with the deleted-post toast instead of opening the browser.
        gone.deleted = true;
        PostDetailActivity deleted = open(gone);
        KitFlow.waitFor(deleted::isFinishing);
        assertEquals(app.app.getString(R.string.comment_post_been_deleted), ShadowToast.getTextOfLatestToast());

        // Author 5555002 is private, so the detail screen finishes with the private-account tip.
        PostDetailActivity hidden = open(posts.addImages(5555002, "for my fans", "/img/c.png"));
        KitFlow.waitFor(hidden::isFinishing);
        assertEquals(app.app.getString(R.string.im_postdetail_private_account_tips), ShadowToast.getTextOfLatestToast());
        // and no browser opens
        for (Intent next; (next = shadowOf(app.app).getNextStartedActivity()) != null; ) {
            // Drains every intent the application started and fails if any of them targets the
            // browser. An intent with no component passes.
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(PostBrowserActivity.class.getName()));
        }
    }
}
