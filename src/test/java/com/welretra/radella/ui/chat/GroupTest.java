/*
 * Exercises group chats through ChatFlow, which logs in against stub API and IM servers, adds
 * friends and records the activities each screen starts. Robolectric never launches a screen by
 * itself. Each step takes the intent a tap left pending or started, builds that activity by hand,
 * and hands results back with ChatFlow.returnResult, so the order of taps, builds and returns
 * follows a user's path. Outcomes are read from the stub API's group JSON (name, announce,
 * authority, head URL, members, pending requests), from the IM client's conversations and from
 * what each screen shows.
 */
package com.welretra.radella.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.hyphenate.chat.EMClient;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.luck.picture.lib.PictureSelectorActivity;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.silkroadpk.meelan.stubs.server.ApiServer;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.JoinGroupApplyActivity;
import com.welretra.radella.im.chat.facechat.CallTest;
import com.welretra.radella.im.contacts.ContactsActivity;
import com.welretra.radella.im.chat.ChatFlow;
import com.welretra.radella.WelretraPictureSelector.DeviceMedia;
import com.welretra.radella.im.util.PermissionHelper;
import com.welretra.radella.ui.members.MembersPickerActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Groups, from the messages tab's "create group" to their settings and members. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Creates a group from the messages tab and checks every field the form sent to the server. It
     * then opens the group's place from the settings on a map and turns the map screen.
     */
    @Test
    public void createsAGroupWithItsIconPlaceAuthorityAndMembers() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200201");
        long zara = flow.friend(900621, "Zara"), bilal = flow.friend(900622, "Bilal");
        // A real JPEG under the app's external files directory, registered with DeviceMedia, is
        // what the picture selector can offer and return.
        File icon = new File(flow.app.app.getExternalFilesDir(null), "icon.jpg");
        ChatFlow.write(icon, ChatFlow.jpeg());
        DeviceMedia.install().add(icon, "image/jpeg", 0);

        // Granted up front so no permission request interrupts the picker and selector flow below.
        shadowOf(flow.app.app).grantPermissions(PermissionHelper.requiredPermissions());
        flow.app.tab(1);
        shadowOf(flow.app.main).clickMenuItem(R.id.action_conversation_groupchat);
        // The group-chat menu item starts MembersPickerActivity. Built from the recorded intent,
        // it is used to choose two friends, and btnRight confirms the choice.
        MembersPickerActivity members = Robolectric.buildActivity(MembersPickerActivity.class,
                flow.started(MembersPickerActivity.class)).setup().get();
        ChatFlow.tapText(members, "Zara");
        ChatFlow.tapText(members, "Bilal");
        members.findViewById(R.id.btnRight).performClick();


        // The form is built from the intent the picker left pending, so it receives the chosen
        // members. Its members row reads 2, the number picked, while the server's list below also
        // holds the owner.
        QunCreatingActivity form = Robolectric.buildActivity(QunCreatingActivity.class, ChatFlow.pending(members, QunCreatingActivity.class)).setup().get();
        assertEquals("2", ((TextView) form.findViewById(R.id.item_members).findViewById(R.id.sub_text_view)).getText().toString());

        ((TextView) form.findViewById(R.id.item_name).findViewById(R.id.sub_edit_view)).setText("Hikers");
        form.findViewById(R.id.portrait_btn).performClick();
        // pick(...) answers the selector with the icon file, and returnResult hands that answer to
        // the form. settled() lets the resulting background work finish before the next tap.
        ChatFlow.returnResult(form, ChatFlow.pick(form, PictureSelectorActivity.class, icon, false));
        ChatFlow.settled();
        form.findViewById(R.id.item_place).performClick();
        // Only the PlacePicker action is checked. The place comes back as plain extras: latitude,
        // longitude, name and address.
        assertEquals(PlacePicker.ACTION, ChatFlow.asked(form).getAction());
        ChatFlow.returnResult(form, Activity.RESULT_OK, new Intent().putExtra("latitude", 33.7).putExtra("longitude", 73.1)
                .putExtra("name", "Margalla Hills").putExtra("address", "Islamabad"));
        form.findViewById(R.id.item_auth).performClick();
        // The allow_by_master choice in the authority popup is checked on the server as authority
        // 1 below.
        shadowOf(flow.app.app).getLatestPopupWindow().getContentView().findViewById(R.id.allow_by_master).performClick();
        ChatFlow.tapText(form, "Create");

        // Create ends in the new group's chat. Its userId extra holds the group id used to read
        // the server's record.
        ChatActivity chat = ChatFlow.open(flow.started(ChatActivity.class));
        ChatFlow.shows(chat, "Hikers");
        JSONObject group = flow.app.api.group(chat.getIntent().getLongExtra("userId", 0));
        // The head URL must be one of the paths the replacement upload server received, which ties
        // the chosen icon to an actual upload.
        assertTrue(ReplacementServers.start().uploads().uploadedPaths().contains(group.getString("groupheadurl")));
        assertEquals(me, group.getLong("owneruid"));
        assertEquals(1, group.getInt("authority"));
        assertEquals("Margalla Hills", group.getString("location"));
        // The member array is compared as text: the owner first, then the friends in the order
        // they were picked.
        assertEquals("[" + me + "," + zara + "," + bilal + "]", group.getJSONArray("members").toString());

        // its place from the settings, on a device with Play services: the map with a marker there
        com.sytavik.accountkit.ThirdPartyLoginTest.installPlayServices(flow.app.app);
        ChatFlow.tap(chat.findViewById(com.welretra.radella.im.R.id.group_detail));
        ChatGroupSettingActivity settings = Robolectric.buildActivity(ChatGroupSettingActivity.class,
                ChatFlow.pending(chat, ChatGroupSettingActivity.class)).setup().get();
        // Location permissions are granted before the place tap, so the map screen can build
        // without asking.
        shadowOf(flow.app.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ChatFlow.tapText(settings, "Margalla Hills");
        ActivityController<GoogleMapMarker> mapScreen = Robolectric.buildActivity(GoogleMapMarker.class, flow.started(GoogleMapMarker.class)).setup();
        GoogleMapMarker map = mapScreen.get();
        // The map screen shows a text with the marker count. That text must start with the
        // coordinates to five decimals, so 33.7 and 73.1 read 33.70000, 73.10000.
        KitFlow.waitFor(() -> KitFlow.findText(map.getWindow().getDecorView(), "markers 1") != null);
        String shown = KitFlow.findText(map.getWindow().getDecorView(), "markers 1").getText().toString();
        assertTrue(shown, shown.startsWith("33.70000, 73.10000"));
        assertEquals("Margalla Hills", ((android.support.v7.widget.Toolbar) map.findViewById(R.id.toolbar)).getTitle());
        // turned: the restored map gets its marker again
        GoogleMapMarker turned = mapScreen.recreate().get();
        KitFlow.waitFor(() -> KitFlow.findText(turned.getWindow().getDecorView(), "markers 1") != null);
    }

    /**
     * The owner's settings, reached from the contacts' group list and the group chat: name and
     * notice through the editor, who may join, quiet, members added and removed through the
     * members picker, messages cleared, and the group dismissed (the chat closes).
     */
    @Test
    public void ownerSettingsMembersAndDismiss() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200202");
        long zara = flow.friend(900623, "Zara"), bilal = flow.friend(900624, "Bilal");
        // The group is added on the server with the user as owner and one friend as member. The
        // other friend stays outside so the add step has someone to add.
        long hikers = flow.app.api.addGroup(me, "Hikers", 0, zara);
        ChatActivity chat = flow.openGroupChat("Hikers");
        // The member's message gives the group a local conversation, which the clear step later
        // removes.
        flow.im.sendAs(String.valueOf(zara), ImServer.groupText(String.valueOf(hikers), "hello all"));
        ChatFlow.shows(chat, "hello all");

        ChatFlow.tap(chat.findViewById(com.welretra.radella.im.R.id.group_detail));
        // Built from the intent the chat left pending, so returnResult can later deliver the
        // settings' outcome back to the chat.
        ChatGroupSettingActivity settings = Robolectric.buildActivity(ChatGroupSettingActivity.class, ChatFlow.pending(chat, ChatGroupSettingActivity.class)).setup().get();
        ChatFlow.shows(settings, "Zara");

        ChatFlow.tapText(settings, "Group name");
        ChatGroupEditorActivity name = Robolectric.buildActivity(ChatGroupEditorActivity.class, ChatFlow.pending(settings, ChatGroupEditorActivity.class)).setup().get();
        EditText field = name.findViewById(R.id.et);
        assertEquals("the name takes one line", ViewGroup.LayoutParams.WRAP_CONTENT, field.getLayoutParams().height);
        field.setText("Hikers Club");
        // Saving through the menu ends the editor, and returnResult hands its result to settings.
        // Settings then sends the new name to the server, which the wait checks. The same editor
        // class serves the notice below.
        shadowOf(name).clickMenuItem(R.id.save);
        ChatFlow.returnResult(settings, name);
        KitFlow.waitFor(() -> "Hikers Club".equals(flow.app.api.group(hikers).optString("groupname")));

        ChatFlow.tapText(settings, "Group notice");
        ChatGroupEditorActivity notice = Robolectric.buildActivity(ChatGroupEditorActivity.class, ChatFlow.pending(settings, ChatGroupEditorActivity.class)).setup().get();
        ((EditText) notice.findViewById(R.id.et)).setText("Meet at seven");
        shadowOf(notice).clickMenuItem(R.id.save);
        ChatFlow.returnResult(settings, notice);
        KitFlow.waitFor(() -> "Meet at seven".equals(flow.app.api.group(hikers).optString("announce")));
        ChatFlow.shows(settings, "Meet at seven");

        ChatFlow.tapText(settings, "Who can join");
        // not_allow_all is checked as authority 2 on the server, unlike the 1 that allow_by_master
        // gave at creation.
        shadowOf(flow.app.app).getLatestPopupWindow().getContentView().findViewById(R.id.not_allow_all).performClick();
        KitFlow.waitFor(() -> flow.app.api.group(hikers).optInt("authority") == 2);

        // the portrait: a picture picked and uploaded on the icon page
        shadowOf(flow.app.app).grantPermissions(PermissionHelper.requiredPermissions());
        File icon = new File(flow.app.app.getExternalFilesDir(null), "hikers.jpg");
        ChatFlow.write(icon, ChatFlow.jpeg());
        DeviceMedia.install().add(icon, "image/jpeg", 0);
        ChatFlow.tapText(settings, "Group portrait");
        ChatGroupIconActivity iconPage = Robolectric.buildActivity(ChatGroupIconActivity.class,
                ChatFlow.pending(settings, ChatGroupIconActivity.class)).setup().get();
        iconPage.findViewById(R.id.changeIcon).performClick();
        ChatFlow.returnResult(iconPage, ChatFlow.pick(iconPage, PictureSelectorActivity.class, icon, false));
        // The wait ends once the head URL starts with "/", the form the uploaded path takes here.
        KitFlow.waitFor(() -> flow.app.api.group(hikers).optString("groupheadurl").startsWith("/"));
        ChatFlow.settled();
        // Cancel closes the icon page, and its result goes back to settings before the next row is
        // used.
        iconPage.findViewById(R.id.cancel).performClick();
        ChatFlow.returnResult(settings, iconPage);

        // The switch is found through the row that holds the label, two parents up from the
        // label's text view.
        View quietRow = (View) ChatFlow.shows(settings, "Do not disturb").getParent().getParent();
        quietRow.findViewById(R.id.switch_button).performClick();
        KitFlow.waitFor(() -> flow.app.api.group(hikers).optBoolean("msgdisturb"));

        // members: Bilal added through the picker of friends, Zara removed through the picker of members
        memberCell(settings, "Add");
        MembersPickerActivity add = Robolectric.buildActivity(MembersPickerActivity.class, ChatFlow.pending(settings, MembersPickerActivity.class)).setup().get();
        ChatFlow.tapText(add, "Bilal");
        add.findViewById(R.id.btnRight).performClick();
        ChatFlow.returnResult(settings, add);
        // Membership is checked by the member's id appearing in the JSON array's text.
        KitFlow.waitFor(() -> flow.app.api.group(hikers).optJSONArray("members").toString().contains(String.valueOf(bilal)));
        // The remove cell opens a picker of current members. Choosing the friend there drops them
        // from the server's list.
        memberCell(settings, "Remove");
        MembersPickerActivity remove = Robolectric.buildActivity(MembersPickerActivity.class, ChatFlow.pending(settings, MembersPickerActivity.class)).setup().get();
        ChatFlow.tapText(remove, "Zara");
        remove.findViewById(R.id.btnRight).performClick();
        ChatFlow.returnResult(settings, remove);
        KitFlow.waitFor(() -> !flow.app.api.group(hikers).optJSONArray("members").toString().contains(String.valueOf(zara)));

        ChatFlow.tapText(settings, "Clear chat history");
        // confirm() accepts the dialog the tap opened.
        ChatFlow.confirm();
        // Clearing deletes the local IM conversation keyed by the group id, so getConversation
        // returns null.
        KitFlow.waitFor(() -> EMClient.getInstance().chatManager().getConversation(String.valueOf(hikers)) == null);

        ChatFlow.tapText(settings, "Dismiss the group");
        ChatFlow.confirm();
        // Dismissal deletes the server's record, so group(...) returns null.
        KitFlow.waitFor(() -> flow.app.api.group(hikers) == null);
        // The settings' result goes to the chat, which must finish because its group is gone.
        ChatFlow.returnResult(chat, settings);
        assertTrue("the group's chat closes", chat.isFinishing());
    }

    /** A member leaves a group from its settings (36); its chat closes. */
    @Test
    public void aMemberLeaves() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200204");
        long zara = flow.friend(900627, "Zara");
        // The friend owns this group and the user is only a member.
        long runners = flow.app.api.addGroup(zara, "Runners", 0, me);
        ChatActivity chat = flow.openGroupChat("Runners");
        ChatFlow.tap(chat.findViewById(com.welretra.radella.im.R.id.group_detail));
        ChatGroupSettingActivity settings = Robolectric.buildActivity(ChatGroupSettingActivity.class,
                ChatFlow.pending(chat, ChatGroupSettingActivity.class)).setup().get();
        ChatFlow.tapText(settings, "Leave the group");
        ChatFlow.confirm();
        // The user's id must drop out of the group's members on the server.
        KitFlow.waitFor(() -> !flow.app.api.group(runners).optJSONArray("members").toString().contains(String.valueOf(me)));
        ChatFlow.returnResult(chat, settings);
        assertTrue("the group's chat closes", chat.isFinishing());
    }

    /**
     * Joining a group that its owner reviews: a group card leads to the request page (32 waits
     * for the owner, who is told through the IM server); as an owner, the user agrees to a
     * request from the group notices (41).
     */
    @Test
    public void joinRequestThroughACardAndAnOwnersAgreement() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200203");
        long zara = flow.friend(900625, "Zara");
        long bilal = 900626;
        flow.app.api.addUser(bilal, "Bilal");
        long runners = flow.app.api.addGroup(zara, "Runners", 1), hikers = flow.app.api.addGroup(me, "Hikers", 1);

        ChatActivity chat = flow.openChatFromContacts("Zara");
        // The card is a text message whose extension fields carry the group's id, name and
        // chatType as JSON. The chat renders it with the group name, which is tapped next.
        flow.im.sendAs(String.valueOf(zara), ImServer.text(String.valueOf(me), "[group]", "txt_messge_extend_type", 4,
                "txt_messge_extend_CONTENT", "{\"groupId\":" + runners + ",\"groupName\":\"Runners\",\"chatType\":1}"));
        ChatFlow.tapText(chat, "Runners");
        // confirm() accepts the join prompt, which leads to JoinGroupApplyActivity.
        ChatFlow.confirm();
        JoinGroupApplyActivity apply = Robolectric.buildActivity(JoinGroupApplyActivity.class, flow.started(JoinGroupApplyActivity.class)).setup().get();
        ((TextView) apply.findViewById(R.id.et)).setText("I run every morning");
        apply.findViewById(R.id.save).performClick();
        KitFlow.waitFor(apply::isFinishing);
        // The request stays pending: its message is stored under the user's id in the group's
        // "pending" object.
        assertEquals("I run every morning", flow.app.api.group(runners).getJSONObject("pending").getString(String.valueOf(me)));
        // The notice to the group's owner must appear among the messages the IM server routed
        // under that key.
        KitFlow.waitFor(() -> flow.im.routed("70010005").stream().anyMatch(m -> m.optString("to").equals(String.valueOf(zara))));

        // Bilal asks to join the user's group; the notice comes to the messages tab, in the row
        // of the group notifications
        try {
            // A request that has to wait for the owner is answered with ApiServer.Fail, and its
            // code is checked against JOIN_WAITING.
            flow.app.api.callAs(bilal, 32, new JSONObject().put("groupid", hikers).put("validmessage", "let me in"));
        } catch (ApiServer.Fail waiting) {
            assertEquals(ApiServer.JOIN_WAITING, waiting.code);
        }
        // The chat is finished before the messages tab's list is read.
        chat.finish();
        ListView messages = flow.app.tab(1).getView().findViewById(com.welretra.radella.im.R.id.list);
        KitFlow.waitFor(() -> KitFlow.findText(messages, "Bilal asks to join Hikers") != null);
        // The notice's row must also carry the group-notification title, so it is grouped with
        // group notices.
        assertNotNull(KitFlow.findText(CallTest.row(messages, "Bilal asks to join Hikers"), flow.app.app.getString(R.string.title_chat_group_notification)));
        ChatFlow.tapRow(messages, "Bilal asks to join Hikers");
        ChatGroupNotificationActivity notices = Robolectric.buildActivity(ChatGroupNotificationActivity.class,
                flow.started(ChatGroupNotificationActivity.class)).setup().get();
        ChatFlow.shows(notices, "let me in");
        // Agree adds the requester to the group's members on the server, after which the notice
        // reads "Agreed".
        ChatFlow.tapText(notices, "Agree");
        KitFlow.waitFor(() -> flow.app.api.group(hikers).optJSONArray("members").toString().contains(String.valueOf(bilal)));
        ChatFlow.shows(notices, "Agreed");
    }

    /**
     * The full member list, from the settings' "See all" row: a word typed in its search, with a
     * capital as users type names, finds the member.
     */
    @Test
    public void theFullMemberListFindsAMemberByName() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200205");
        // Fourteen users are added, and only the first one's name contains "Bil". With the owner
        // the group has 15 members.
        long[] members = new long[14];
        for (int i = 0; i < members.length; i++) {
            members[i] = 900680 + i;
            flow.app.api.addUser(members[i], i == 0 ? "Bilal" : "Zara " + i);
        }
        flow.app.api.addGroup(me, "Walkers", 0, members);
        ChatActivity chat = flow.openGroupChat("Walkers");
        ChatFlow.tap(chat.findViewById(com.welretra.radella.im.R.id.group_detail));
        ChatGroupSettingActivity settings = Robolectric.buildActivity(ChatGroupSettingActivity.class,
                ChatFlow.pending(chat, ChatGroupSettingActivity.class)).setup().get();
        // The row's label counts the owner as well: 14 added plus one gives 15.
        ChatFlow.tapText(settings, "See all 15 members");
        // "See all" swaps a ChatGroupMemberFragment into the settings' container rather than
        // starting a new activity.
        KitFlow.waitFor(() -> settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatGroupMemberFragment);
        View all = settings.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView grid = all.findViewById(R.id.members);
        // the add and remove cells, then the 15 members
        KitFlow.waitFor(() -> grid.getAdapter().getItemCount() == 17);

        ((SearchView) all.findViewById(R.id.action_search)).setQuery("Bil", false);
        // Waits for the filter to apply before the exact count is read.
        KitFlow.waitFor(() -> grid.getAdapter().getItemCount() < 17);
        assertEquals("the add and remove cells and Bilal", 3, grid.getAdapter().getItemCount());
        KitFlow.waitFor(() -> KitFlow.findText(grid, "Bilal") != null);
    }

    /** Taps the portrait of the settings' member cell that shows name. */
    private static void memberCell(ChatGroupSettingActivity settings, String name) {
        ((View) ChatFlow.shows(settings, name).getParent()).findViewById(R.id.user_portrait).performClick();
        KitFlow.waitFor(() -> true);
    }

}
