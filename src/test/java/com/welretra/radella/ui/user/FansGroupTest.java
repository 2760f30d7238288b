/*
 * Opens another user's page and the list of his fans groups, then joins two of them. The stub
 * server holds two fans groups with a join mode of 0 (joined at once) or 1 (asks for a note), plus
 * one ordinary group that must not be listed. The note is written in ChatGroupEditorActivity,
 * which the list starts for a result. The test builds that editor from the captured intent and
 * hands its result back with receiveResult. It then checks the server's pending note and the row's
 * button text.
 */
package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.chat.ChatGroupEditorActivity;
import com.welretra.radella.ui.post.PostScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A user's fans groups from his page: an open group joins at once, another asks for a note first. */
@RunWith(RobolectricTestRunner.class)
public class FansGroupTest {

    @Test
    public void joinFromTheUsersPage() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001001401");
        app.api.addUser(5561401, "Star");
        // The last argument is the join mode: 0 for open, 1 for a group that reviews requests.
        long open = app.api.users().addFansGroup(5561401, "Open fans", 0);
        long review = app.api.users().addFansGroup(5561401, "Close fans", 1);
        // An ordinary group of the same owner; the list below must count only the two fans groups.
        app.api.addGroup(5561401, "Just friends", 0);
        UserScreens.login(app, "3001001401", me);

        ARouter.getInstance().build("/user/main").withLong("uid", 5561401).navigation(app.main);
        UserMainActivity page = AppFlow.next(UserMainActivity.class);
        View fans = page.findViewById(R.id.fansLayout);
        // The fans section is shown only once the page has loaded the user's groups.
        KitFlow.waitFor(() -> fans.getVisibility() == View.VISIBLE);
        AppFlow.tap(fans, app.app.getString(R.string.ui2_fans_group));
        FansGroupListActivity groups = AppFlow.next(FansGroupListActivity.class);
        RecyclerView list = UserScreens.list(groups.getWindow().getDecorView());
        KitFlow.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(PostScreens.shown(PostScreens.item(list, 0)).contains("Open fans"));
        assertTrue(PostScreens.shown(PostScreens.item(list, 1)).contains("Close fans"));

        // the open group: joined at once
        PostScreens.item(list, 0).findViewById(R.id.join).performClick();
        // The members array is compared as text, so the check looks for the user's id as a
        // substring.
        KitFlow.waitFor(() -> app.api.group(open).optJSONArray("members").toString().contains(String.valueOf(me)));
        KitFlow.waitFor(() -> PostScreens.item(list, 0).findViewById(R.id.join).getVisibility() != View.VISIBLE);
        // the row is updated in place, not added again
        assertEquals(2, list.getAdapter().getItemCount());

        // the other asks for a note, which goes to the owner with the request
        PostScreens.item(list, 1).findViewById(R.id.join).performClick();
        // Joining the reviewed group starts the editor; its intent is captured here so the test
        // can build and drive the editor itself.
        Intent ask = AppFlow.started(ChatGroupEditorActivity.class);
        ChatGroupEditorActivity editor = Robolectric.buildActivity(ChatGroupEditorActivity.class, ask).setup().get();
        EditText note = editor.findViewById(R.id.et);
        note.setText("I love your songs");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertTrue(editor.isFinishing());
        // The editor's result is passed back to the list activity, which sends the join request
        // with the note.
        shadowOf(groups).receiveResult(ask, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The server keeps pending requests keyed by the requester's id as a string, with the note
        // as the value.
        KitFlow.waitFor(() -> app.api.group(review).optJSONObject("pending").optString(String.valueOf(me)).equals("I love your songs"));
        // The row's button then shows the pending text instead of a join action.
        KitFlow.waitFor(() -> ((TextView) PostScreens.item(list, 1).findViewById(R.id.join)).getText().toString()
                .equals(app.app.getString(R.string.search_user_follow_pending)));
    }
}
