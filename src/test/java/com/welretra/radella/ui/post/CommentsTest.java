/*
 * Robolectric test of a post's comment dialog, reached from the comment button of a cell in the
 * home recommend feed. One walk covers the list, a comment with a mention picked from the contact
 * picker, a reply, a like, copying another user's comment and deleting one's own. Each step is
 * checked both in the stub server's comments and in the rows shown. The app field is shared by the
 * helpers: fragment finds dialogs on the main activity after running the looper, rows joins the
 * comment texts, and publish types into the open composer and sends. findList searches a view tree
 * depth first.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.contacts.ContactChoiceModeActivity;
import com.welretra.radella.ui.home.RecommendFragment;
import com.welretra.radella.widget.BaseDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The comments of a post, from the comment button of a recommended post's cell. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Set at the start of the test; fragment reads it, so the helpers work only after that.
     */
    private AppFlow app;

    private Fragment fragment(String tag) {
        // The looper runs first, so a dialog shown by a click just made is attached before the tag
        // lookup.
        PostScreens.idle();
        return app.main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The comment rows' texts. */
    private String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row adds the shown text of comment_content and a newline; shown ends every text
            // with "|", so a row "first!" gives "first!|\n".
            out.append(PostScreens.shown(PostScreens.item(list, i).findViewById(R.id.comment_content))).append('\n');
        }
        return out.toString();
    }

    /** Writes text in the composer that the comment list opened, and publishes it. */
    private void publish(String text) {
        // The composer must already be open, from a row or write-field click; otherwise the lookup
        // returns null and getView throws.
        Fragment composer = fragment(BaseDialogFragment.class.getName());
        ((EditText) composer.getView().findViewById(R.id.comment_edit)).append(text);
        composer.getView().findViewById(R.id.publishcomment).performClick();
    }

    @Test
    public void listPublishMentionReplyLikeCopyDelete() throws Exception {
        app = new AppFlow();
        app.api.reset();
        app.start();
        long me = PostScreens.login(app, "3001000601");
        app.api.addUser(5556001, "Maker");
        app.api.addUser(5556002, "Talker");
        Posts posts = app.api.posts();
        Posts.Post post = posts.addVideo(5556001, "talk about it", "/v/1.mp4", "/v/1.jpg");
        // The seeded comment by the second user is the only comment until the test adds its own.
        posts.comment(5556002, post.id, "first!", 0);

        RecommendFragment recommend = (RecommendFragment) PostScreens.feed(app, 1);
        RecyclerView feed = PostScreens.list(recommend.getView());
        PostScreens.refresh(recommend);
        KitFlow.waitFor(() -> PostScreens.texts(feed).size() == 1);
        // following the maker makes him a contact to mention
        PostScreens.item(feed, 0).findViewById(R.id.follow_button).performClick();
        KitFlow.waitFor(() -> app.api.following(me).contains(5556001L));

        PostScreens.item(feed, 0).findViewById(R.id.comment_btn).performClick();
        // The comment dialog is tagged with its simple class name, while the composer is tagged
        // with the full BaseDialogFragment name.
        Fragment comments = fragment(CommentListDialogFragment.class.getSimpleName());
        RecyclerView list = PostScreens.list(comments.getView());
        // At first the list shows only the seeded comment.
        KitFlow.waitFor(() -> rows(list).equals("first!|\n"));

        // a comment with a mention picked from the contacts
        comments.getView().findViewById(R.id.write_comment_layout).performClick();
        Fragment composer = fragment(BaseDialogFragment.class.getName());
        ((EditText) composer.getView().findViewById(R.id.comment_edit)).append("hello ");
        composer.getView().findViewById(R.id.add_contacts).performClick();
        // The contact picker is only requested as an intent here; the test builds that activity
        // from the intent and returns its result to the main activity.
        Intent pick = shadowOf(app.main).getNextStartedActivity();
        assertEquals(ContactChoiceModeActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ContactChoiceModeActivity.class, pick).setup().get();
        ListView contacts = findList(picker.getWindow().getDecorView());
        KitFlow.waitFor(() -> PostScreens.shown(contacts).contains("Maker"));
        // The row whose shown text contains the followed maker's name is clicked, using its
        // position and item id.
        for (int i = 0; i < contacts.getCount(); i++) {
            if (PostScreens.shown(contacts.getChildAt(i)).contains("Maker")) {
                contacts.performItemClick(contacts.getChildAt(i), i, contacts.getItemIdAtPosition(i));
            }
        }
        // btnRight confirms the choice, so the picker sets the result code and intent that are
        // handed back next.
        picker.findViewById(R.id.btnRight).performClick();
        // The picker's result goes to the main activity with the original request intent, and the
        // composer is then expected to contain the chosen mention.
        shadowOf(app.main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        composer.getView().findViewById(R.id.publishcomment).performClick();
        KitFlow.waitFor(() -> post.liveComments().size() == 2);
        Posts.Comment mine = post.liveComments().get(1);
        assertEquals(me, mine.user);
        // The stored content holds the mention as "@Maker" after the typed "hello ", and the users
        // array holds the mentioned user's id.
        assertEquals("hello @Maker", mine.content);
        assertEquals(5556001, mine.users.getJSONObject(0).getLong("id"));
        // the mention shows as a span, padded as QuoteText pads quotes
        KitFlow.waitFor(() -> rows(list).equals("hello   @Maker|\nfirst!|\n"));
        // The dialog's shown text must contain the new count, 2.
        assertTrue(PostScreens.shown(comments.getView()).contains("2"));

        // a reply to the first comment
        PostScreens.item(list, 1).findViewById(R.id.comment_item_layout).performClick();
        // Row 1 is "first!", since the new comment shows above it; clicking that row made the
        // composer a reply to it.
        publish("me too");
        KitFlow.waitFor(() -> post.liveComments().size() == 3);
        // The reply, the third stored comment, points by replyTo at the first stored comment.
        assertEquals(post.liveComments().get(0).id, post.liveComments().get(2).replyTo);
        // Row 0 is now the reply and shows its parent quoted as "Talker: first!".
        KitFlow.waitFor(() -> PostScreens.shown(PostScreens.item(list, 0)).contains("Talker: first!"));

        // like a comment
        PostScreens.item(list, 2).findViewById(R.id.praise_layout).performClick();
        // Row 2 is now the seeded comment (reply, mention, first), so its like lands on the first
        // stored comment.
        KitFlow.waitFor(() -> post.liveComments().get(0).likes.contains(me));
        // The like count view shows "1" followed by shown's separator.
        KitFlow.waitFor(() -> PostScreens.shown(PostScreens.item(list, 2).findViewById(R.id.praise)).equals("1|"));

        // copy another's comment (no delete offered); delete one's own
        PostScreens.item(list, 2).findViewById(R.id.comment_item_layout).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(menu.getMenu().findItem(R.id.delete).isVisible());
        // The menu item is triggered through the popup's listener, taken from its shadow, instead
        // of by a tap.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.copy));
        ClipboardManager clipboard = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Row 1 is the user's own mention comment; after the delete the server keeps the seeded
        // comment and the reply, so index 1 becomes "me too".
        PostScreens.item(list, 1).findViewById(R.id.comment_item_layout).performLongClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        KitFlow.waitFor(() -> post.liveComments().size() == 2);
        KitFlow.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("me too", post.liveComments().get(1).content);
    }

    /**
     * Returns the first ListView found depth first under v, or null when there is none; the
     * picker's list is found by its type, not by an id.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
