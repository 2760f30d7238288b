package com.welretra.radella.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.WelretraPictureSelector.WelretraPictureSelectorActivity;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.ChatFlow;
import com.welretra.radella.im.chat.Gallery;
import com.welretra.radella.im.util.PermissionHelper;
import com.welretra.radella.ui.members.MembersPickerActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D7: groups, from the messages tab's "create group" to their settings and members. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @Test
    public void createsAGroupWithItsIconPlaceAuthorityAndMembers() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200201");
        long zara = flow.friend(900621, "Zara"), bilal = flow.friend(900622, "Bilal");
        File icon = new File(flow.app.app.getExternalFilesDir(null), "icon.jpg");
        ChatFlow.write(icon, ChatFlow.jpeg());
        Gallery.add(icon, "image/jpeg", 0);

        shadowOf(flow.app.app).grantPermissions(PermissionHelper.requiredPermissions());
        flow.app.tab(1);
        shadowOf(flow.app.main).clickMenuItem(R.id.action_conversation_groupchat);
        MembersPickerActivity members = Robolectric.buildActivity(MembersPickerActivity.class,
                flow.started(MembersPickerActivity.class)).setup().get();
        ChatFlow.tapText(members, "Zara");
        ChatFlow.tapText(members, "Bilal");
        members.findViewById(R.id.btnRight).performClick();


        QunCreatingActivity form = Robolectric.buildActivity(QunCreatingActivity.class, ChatFlow.pending(members)).setup().get();
        assertEquals("2", ((TextView) form.findViewById(R.id.item_members).findViewById(R.id.sub_text_view)).getText().toString());

        ((TextView) form.findViewById(R.id.item_name).findViewById(R.id.sub_edit_view)).setText("Hikers");
        form.findViewById(R.id.portrait_btn).performClick();
        ChatFlow.returnResult(form, ChatFlow.pick(form, icon, false));
        ChatFlow.settled();
        form.findViewById(R.id.item_place).performClick();
        assertEquals(PlacePicker.ACTION, ChatFlow.asked(form).getAction());
        ChatFlow.returnResult(form, Activity.RESULT_OK, new Intent().putExtra("latitude", 33.7).putExtra("longitude", 73.1)
                .putExtra("name", "Margalla Hills").putExtra("address", "Islamabad"));
        form.findViewById(R.id.item_auth).performClick();
        shadowOf(flow.app.app).getLatestPopupWindow().getContentView().findViewById(R.id.allow_by_master).performClick();
        ChatFlow.tapText(form, "Create");

        ChatActivity chat = ChatFlow.open(flow.started(ChatActivity.class));
        ChatFlow.shows(chat, "Hikers");
        JSONObject group = flow.app.api.group(chat.getIntent().getLongExtra("userId", 0));
        assertTrue(ReplacementServers.start().uploads().uploadedPaths().contains(group.getString("groupheadurl")));
        assertEquals(me, group.getLong("owneruid"));
        assertEquals(1, group.getInt("authority"));
        assertEquals("Margalla Hills", group.getString("location"));
        assertEquals("[" + me + "," + zara + "," + bilal + "]", group.getJSONArray("members").toString());
    }
}
