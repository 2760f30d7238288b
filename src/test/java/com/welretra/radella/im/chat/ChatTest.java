/*
 * Drives the chat screen end to end as a user would. Each test logs in a fresh account through
 * ChatFlow, makes a mutual-follow contact or a group, opens the chat from the messages tab and
 * plays the other side through the IM server. Outgoing traffic is checked in the messages the
 * server routed from the user, filtered by type. Incoming traffic is checked by waiting for its
 * text or rows to appear on screen. Every test uses its own mobile number and user ids, so the
 * routed counts it waits on are keyed to ids that no other test uses.
 */
package com.welretra.radella.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import java.io.File;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.WelretraPictureSelector.DeviceMedia;
import com.welretra.radella.WelretraPictureSelector.WelretraPictureSelectorActivity;
import com.welretra.radella.data.BlockManager;
import com.welretra.radella.im.easeui.EaseShowNormalFileActivity;
import com.welretra.radella.im.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

/** The chat screen, reached from the messages tab's contacts, with another user played through the IM server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Text goes out to the contact with the account's nickname in its ext, and an incoming text
     * shows. A big expression tapped in the expression menu goes out with its flag and id, and one
     * received back is drawn too.
     */
    @Test
    public void textAndExpressionsGoBothWays() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200001");
        long zara = flow.friend(900601, "Zara");
        ChatActivity chat = flow.openChatFromContacts("Zara");
        ChatFlow.shows(chat, "Zara");

        // The surrogate pair is a character outside the basic plane, so the equality check below
        // also shows that such text is routed unchanged.
        ChatFlow.send(chat, "hello Zara \uD83D\uDE00");
        KitFlow.waitFor(() -> flow.routed(me, "TXT").size() == 1);
        JSONObject sent = flow.routed(me, "TXT").get(0);
        assertEquals(String.valueOf(zara), sent.getString("to"));
        assertEquals("hello Zara \uD83D\uDE00", sent.getJSONObject("body").getString("text"));
        // The nickname the account logged in with is "User" followed by its id, and every outgoing
        // message carries it under this key.
        assertEquals("User" + me, sent.getJSONObject("ext").getString("message_attr_nickname"));

        flow.im.sendAs(String.valueOf(zara), ImServer.text(String.valueOf(me), "hi back"));
        ChatFlow.shows(chat, "hi back");

        // the expression menu: a tap sends the big expression, which both sides show as its picture
        chat.findViewById(R.id.rl_face).performClick();
        // The expression panel is the input menu's second child, and clickFirstImage taps the
        // first clickable image in it, depth first; that is the expression whose id is asserted
        // below.
        View menu = ((ViewGroup) chat.findViewById(R.id.input_menu)).getChildAt(1);
        clickFirstImage(menu);
        // A big expression is also routed as a TXT message, so the count grows from one to two.
        KitFlow.waitFor(() -> flow.routed(me, "TXT").size() == 2);
        JSONObject expression = flow.routed(me, "TXT").get(1);
        assertTrue(expression.getJSONObject("ext").getBoolean("em_is_big_expression"));
        assertEquals("[(m1)]", expression.getJSONObject("ext").getString("em_expression_id"));
        // An incoming big expression keeps its placeholder as the text and names the picture
        // through the same two ext keys that the sent one used.
        flow.im.sendAs(String.valueOf(zara), ImServer.text(String.valueOf(me), "[[(wm2)]]",
                "em_is_big_expression", true, "em_expression_id", "[(wm2)]"));
        // Two pictures are expected: the sent expression and the received one. shownImages skips
        // portraits, so sender avatars do not add to the count.
        KitFlow.waitFor(() -> shownImages(chat.findViewById(R.id.message_list)) == 2);
    }

    /**
     * Pictures from the camera (through the picker page, the device's camera played here),
     * videos from the picker page, files from the system's document picker and a place from the
     * place picker go out as their kinds; a file over 10 MB does not.
     */
    @Test
    public void picturesVideosAndFilesAreSent() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200002");
        long zara = flow.friend(900602, "Zara");
        ChatActivity chat = flow.openChatFromContacts("Zara");
        // Granting these up front means no permission prompt comes between a menu tap and the
        // picker start that pending() waits for.
        shadowOf(flow.app.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(flow.app.app.getExternalFilesDir(null), "beach.jpg"), clip = new File(photo.getParent(), "clip.mp4");
        ChatFlow.write(photo, ChatFlow.jpeg());
        ChatFlow.write(clip, new byte[2048]);
        // DeviceMedia lists the written files as the device's media, which is what the picker grid
        // shows.
        DeviceMedia media = DeviceMedia.install();
        media.add(photo, "image/jpeg", 0);
        // Videos get a duration of 4000 ms, and the picture gets 0.
        media.add(clip, "video/mp4", 4000);
        // what the device's decoder would read from the clip
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The frame is registered at 2,000,000 microseconds, two seconds into the 4000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 2000000, android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));

        ChatFlow.extendItem(chat, "Picture");
        // The helper taps the photo's grid cell and then OK. returnResult then waits for the
        // picker to finish and answers the chat's start that built it.
        Activity picker = ChatFlow.pick(chat, photo, true);
        ChatFlow.returnResult(chat, picker);
        KitFlow.waitFor(() -> flow.routed(me, "IMAGE").size() == 1);
        assertEquals(String.valueOf(zara), flow.routed(me, "IMAGE").get(0).getString("to"));

        ChatFlow.extendItem(chat, "Video");
        ChatFlow.returnResult(chat, ChatFlow.pick(chat, clip, true));
        KitFlow.waitFor(() -> flow.routed(me, "VIDEO").size() == 1);
        // The routed size equals the 2048 bytes written to the clip.
        assertEquals(2048, flow.routed(me, "VIDEO").get(0).getJSONObject("body").getLong("size"));

        // the system's document picker hands back the file the user chose
        File doc = new File(photo.getParent(), "notes.pdf"), big = new File(photo.getParent(), "big.zip");
        ChatFlow.write(doc, new byte[1000]);
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
            // 10 * 1024 * 1024 + 1 = 10,485,761 bytes, one byte over the limit, so this pick is
            // refused with the toast and nothing is routed.
            f.setLength(10 * 1024 * 1024 + 1);
        }
        ChatFlow.extendItem(chat, "File");
        // asked() returns the chat's last start-for-result, passing over permission prompts;
        // GET_CONTENT shows that the system's document picker was started.
        assertEquals(Intent.ACTION_GET_CONTENT, ChatFlow.asked(chat).getAction());
        ChatFlow.returnResult(chat, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(big)));
        assertEquals("The file must not be larger than 10 MB", ShadowToast.getTextOfLatestToast());
        // The File item is tapped again because the refused pick used up the previous start; this
        // answer names the 1000-byte document.
        ChatFlow.extendItem(chat, "File");
        ChatFlow.returnResult(chat, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(doc)));
        KitFlow.waitFor(() -> flow.routed(me, "FILE").size() == 1);
        assertEquals("notes.pdf", flow.routed(me, "FILE").get(0).getJSONObject("body").getString("filename"));

        // a place from the place picker, on a device with Play services
        com.sytavik.accountkit.ThirdPartyLoginTest.installPlayServices(flow.app.app);
        shadowOf(flow.app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ChatFlow.extendItem(chat, "Location");
        assertEquals(com.google.android.gms.location.places.ui.PlacePicker.ACTION, ChatFlow.asked(chat).getAction());
        ChatFlow.returnResult(chat, Activity.RESULT_OK, new Intent().putExtra("latitude", 24.86).putExtra("longitude", 67.0)
                .putExtra("name", "Clifton Beach").putExtra("address", "Karachi"));
        KitFlow.waitFor(() -> flow.routed(me, "LOCATION").size() == 1);
        JSONObject place = flow.routed(me, "LOCATION").get(0).getJSONObject("body");
        // The place's name, not the address extra, is what lands in the body's address field.
        assertEquals("Clifton Beach", place.getString("address"));
        assertEquals(24.86, place.getDouble("latitude"), 1e-9);
    }

    /**
     * The "+" menu of a chat opened with no config stored on the device (here its stored config
     * is cleared, as clearing the app's data does): every item is there all the same.
     */
    @Test
    public void theMenuHoldsItsItemsWithoutAStoredConfig() throws Exception {
        ChatFlow flow = new ChatFlow();
        flow.login("3001200009");
        flow.friend(900613, "Zara");
        // Both stored config files are cleared, so the items found below cannot come from either
        // of them.
        for (String stored : new String[] {"en_config", "ar_config"}) {
            flow.app.app.getSharedPreferences(stored, Context.MODE_PRIVATE).edit().clear().commit();
        }
        ChatActivity chat = flow.openChatFromContacts("Zara");
        chat.findViewById(R.id.btn_more).performClick();
        // "Voice call" appearing marks the menu as filled, so the other items are checked at once
        // without waiting.
        KitFlow.waitFor(() -> KitFlow.findText(chat.getWindow().getDecorView(), "Voice call") != null);
        for (String item : new String[] {"Picture", "File", "Location", "Card", "Video call"}) {
            assertNotNull(item, KitFlow.findText(chat.getWindow().getDecorView(), item));
        }
    }

    /**
     * The message menu: copy and quote a text, recall one (the other side is told, a tip stays),
     * a recall by the other side, delete; a voice message whose send failed is sent again.
     */
    @Test
    public void messageMenuAndResend() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200003");
        long zara = flow.friend(900603, "Zara");
        ChatActivity chat = flow.openChatFromContacts("Zara");
        ChatFlow.send(chat, "first");
        ChatFlow.send(chat, "second");
        KitFlow.waitFor(() -> flow.routed(me, "TXT").size() == 2);

        // a message can be recalled for four days
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(zara));
        // "first" was sent first, so it is the oldest message in the conversation.
        EMMessage first = conversation.getAllMessages().get(0);
        assertTrue(recallOffered(chat, "first"));
        // 4 * 24 * 3600 * 1000 = 345,600,000 ms; taking a further 60,000 ms off puts the message
        // one minute past four days, and recallOffered reopens the menu to read the item again.
        first.setMsgTime(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L - 60000);
        assertFalse(recallOffered(chat, "first"));

        ChatFlow.messageMenu(chat, "first", R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ChatFlow.messageMenu(chat, "first", R.id.reference);
        String quote = ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString();
        // A quote fills the input with the sender's nickname and text inside corner brackets, and
        // more may follow it.
        assertTrue(quote, quote.startsWith("「User" + me + ": first」"));

        // The id is read before the recall, because afterwards the message is gone from the screen
        // and the check needs it.
        String secondId = flow.routed(me, "TXT").get(1).getString("id");
        ChatFlow.messageMenu(chat, "second", R.id.revoke);
        KitFlow.waitFor(() -> !flow.routed(me, "CMD").isEmpty());
        // The most recent CMD the user routed is the recall, and its ext names the recalled
        // message by id.
        JSONObject recall = flow.routed(me, "CMD").get(flow.routed(me, "CMD").size() - 1);
        assertEquals("RevokeMessage", recall.getJSONObject("body").getString("action"));
        assertEquals(secondId, recall.getJSONObject("ext").getString("RevokeMessageId"));
        ChatFlow.shows(chat, "You recalled a message");
        assertNull(KitFlow.findText(chat.getWindow().getDecorView(), "second"));

        flow.im.sendAs(String.valueOf(zara), ImServer.text(String.valueOf(me), "oops", "message_attr_nickname", "Zara"));
        ChatFlow.shows(chat, "oops");
        // The incoming message's id is read from the last entry of what the server routed from the
        // other user, so the recall command can name it.
        String oops = flow.im.routed(String.valueOf(zara)).get(flow.im.routed(String.valueOf(zara)).size() - 1).getString("id");
        flow.im.sendAs(String.valueOf(zara), ImServer.command(String.valueOf(me), "RevokeMessage",
                "RevokeMessageId", oops, "message_attr_nickname", "Zara"));
        ChatFlow.shows(chat, "Zara recalled a message");
        KitFlow.waitFor(() -> KitFlow.findText(chat.getWindow().getDecorView(), "oops") == null);

        ChatFlow.messageMenu(chat, "first", R.id.delete);
        // Deletion is checked twice: on the list, then in every stored message of the
        // conversation.
        KitFlow.waitFor(() -> KitFlow.findText(chat.findViewById(R.id.message_list), "first") == null);
        for (EMMessage m : conversation.getAllMessages()) {
            assertFalse(m.getBody().toString().contains("first"));
        }

        // hold to talk: the recorder of Robolectric writes no file, so the upload fails and the
        // message shows its resend mark; the recording is put where the recorder was told, and sent again
        shadowOf(flow.app.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        // The down event is at time 0 and the up event at 2000 ms, two seconds apart, which is the
        // length asserted on the routed voice message.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        KitFlow.tick(2);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        KitFlow.waitFor(() -> conversation.getLastMessage().getType() == EMMessage.Type.VOICE
                && conversation.getLastMessage().status() == EMMessage.Status.FAIL);
        EMMessage voice = conversation.getLastMessage();
        View resend = chat.findViewById(R.id.msg_status);
        KitFlow.waitFor(() -> resend.isShown());
        // Writing 300 bytes at the message's local path gives the resend a file to upload.
        ChatFlow.write(new File(((EMFileMessageBody) voice.getBody()).getLocalUrl()), new byte[300]);
        resend.performClick();
        // The resend mark asks for confirmation before it sends again.
        ChatFlow.confirm();
        KitFlow.waitFor(() -> flow.routed(me, "VOICE").size() == 1);
        assertEquals(2, flow.routed(me, "VOICE").get(0).getJSONObject("body").getInt("length"));
        // Once the voice message is routed, the resend mark is hidden again.
        KitFlow.waitFor(() -> !resend.isShown());
    }

    /**
     * Blocking from the chat's sheet: the server keeps it and a message to the blocked user stays
     * here as a tip; unblocked, it goes. A stranger who takes messages only from people he follows
     * (62) gets none either: the server's reason shows as a tip.
     */
    @Test
    public void blockUnblockAndStrangers() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200004");
        long zara = flow.friend(900604, "Zara");
        ChatActivity chat = flow.openChatFromContacts("Zara");

        // The helper checks that the sheet's button reads "Block" before tapping it, and the wait
        // covers both the server and the local block list.
        block(chat, "Block");
        KitFlow.waitFor(() -> flow.app.api.blocks(me, zara) && BlockManager.getInstance().isBlockedUser(zara));
        ChatFlow.send(chat, "are you there");
        // This message stays local as a tip; the count of one TXT below shows that it was never
        // routed.
        ChatFlow.shows(chat, "You blocked this user; unblock them to send messages");
        block(chat, "Unblock");
        KitFlow.waitFor(() -> !flow.app.api.blocks(me, zara) && !BlockManager.getInstance().isBlockedUser(zara));
        ChatFlow.send(chat, "back again");
        KitFlow.waitFor(() -> flow.routed(me, "TXT").size() == 1);
        assertEquals("back again", flow.routed(me, "TXT").get(0).getJSONObject("body").getString("text"));

        // a stranger writes; his chat is reached through the strangers row of the messages tab
        long omar = 900605;
        // addUser returns the user's JSON, and setting this flag to false makes him refuse
        // messages from people he does not follow.
        flow.app.api.addUser(omar, "Omar").put("isreceivestrangeusersendmessage", false);
        flow.im.sendAs(String.valueOf(omar), ImServer.text(String.valueOf(me), "hello stranger"));
        // Finishing the chat puts the messages tab back on top, where the strangers row is
        // reached.
        chat.finish();
        ListView conversations = flow.app.tab(1).getView().findViewById(R.id.list);
        ChatFlow.tapRow(conversations, "Strangers");
        ConversationListActivity strangers = Robolectric.buildActivity(ConversationListActivity.class,
                flow.started(ConversationListActivity.class)).setup().get();
        ChatFlow.tapRow(strangers.findViewById(R.id.list), "hello stranger");
        ChatActivity omarChat = ChatFlow.open(flow.started(ChatActivity.class));
        ChatFlow.shows(omarChat, "hello stranger");
        // The send waits until the other side's permission has reached the chat fragment's
        // arguments; otherwise it would not be judged against that permission.
        KitFlow.waitFor(() -> omarChat.getSupportFragmentManager().getFragments().get(0).getArguments()
                .getString("IMOtherSideUserPermission") != null);
        ChatFlow.send(omarChat, "hi Omar");
        ChatFlow.shows(omarChat, "Omar takes messages only from people he follows");
        // The routed TXT count stays at one (the earlier "back again"), so the message to the
        // stranger never left.
        assertEquals(1, flow.routed(me, "TXT").size());
    }

    /**
     * A received file downloads when tapped (the download page) and opens; one the server lost
     * says so, with the reason.
     */
    @Test
    public void receivedFilesDownloadWhenTapped() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200006");
        long zara = flow.friend(900608, "Zara");
        ChatActivity chat = flow.openChatFromContacts("Zara");
        // putFile stores the bytes and returns their url; the first message points at a url the
        // server holds nothing for.
        String url = flow.im.putFile("minutes".getBytes());
        flow.im.sendAs(String.valueOf(zara), ImServer.message(String.valueOf(me), "Chat", "FILE",
                new JSONObject().put("filename", "lost.pdf").put("url", "im-file:lost").put("size", 10)));
        flow.im.sendAs(String.valueOf(zara), ImServer.message(String.valueOf(me), "Chat", "FILE",
                new JSONObject().put("filename", "minutes.txt").put("url", url).put("size", 7)));
        ListView rows = ((com.welretra.radella.im.easeui.widget.EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        // The rows come in arrival order: the lost file first, then the stored one.
        KitFlow.waitFor(() -> rows.getChildCount() == 2);

        ChatFlow.tap(rows.getChildAt(0).findViewById(R.id.bubble));
        EaseShowNormalFileActivity lost = Robolectric.buildActivity(EaseShowNormalFileActivity.class,
                flow.started(EaseShowNormalFileActivity.class)).setup().get();
        // A failed download closes the download page and leaves the reason in a toast.
        KitFlow.waitFor(lost::isFinishing);
        assertEquals("Failed to download the file: file not found", ShadowToast.getTextOfLatestToast());

        ChatFlow.tap(rows.getChildAt(1).findViewById(R.id.bubble));
        EaseShowNormalFileActivity download = Robolectric.buildActivity(EaseShowNormalFileActivity.class,
                flow.started(EaseShowNormalFileActivity.class)).setup().get();
        KitFlow.waitFor(download::isFinishing);
        // After a good download, the next start with no component is the implicit intent that
        // opens the file.
        Intent view = flow.started(null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The opened file holds exactly the bytes given to putFile.
        assertEquals("minutes", new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath())));
    }

    /**
     * A group chat: a long press on a member's portrait mentions him (the message lists him); a
     * tap opens the member menu: report (83), message him; the owner's menu also removes (38).
     */
    @Test
    public void groupMentionsAndTheMemberMenu() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200005");
        long zara = flow.friend(900606, "Zara"), bilal = 900607;
        flow.app.api.addUser(bilal, "Bilal");
        // The first group is owned by the contact, so the user is only a member; the second is
        // owned by the user, which is the only case where removal is offered.
        long runners = flow.app.api.addGroup(zara, "Runners", 0, me, bilal), hikers = flow.app.api.addGroup(me, "Hikers", 0, zara);
        ChatActivity chat = flow.openGroupChat("Runners");
        flow.im.sendAs(String.valueOf(bilal), ImServer.groupText(String.valueOf(runners), "morning", "message_attr_nickname", "Bilal"));
        View bilalsPortrait = portraitOf(chat, "morning");

        bilalsPortrait.performLongClick();
        // A long press puts the member's name after an at sign, followed by a space, so typed text
        // follows it directly.
        assertEquals("@Bilal ", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        ((TextView) chat.findViewById(R.id.et_sendmessage)).append("see you");
        chat.findViewById(R.id.btn_send).performClick();
        KitFlow.waitFor(() -> flow.routed(me, "TXT").size() == 1);
        JSONObject mention = flow.routed(me, "TXT").get(0);
        assertEquals("GroupChat", mention.getString("chattype"));
        // A mention goes out with sub-type 8 and the mentioned member's id in userIds.
        assertEquals(8, mention.getJSONObject("ext").getLong("MENA_SUB_TYPE"));
        assertEquals(String.valueOf(bilal), mention.getJSONObject("ext").getString("userIds"));

        bilalsPortrait.performClick();
        // The user does not own this group, so the removal item is hidden.
        assertFalse("only the owner removes", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.removalgroup).isVisible());
        ChatFlow.pick(R.id.report);
        KitFlow.waitFor(() -> flow.app.api.chat().reports().size() == 1);
        assertEquals(bilal, flow.app.api.chat().reports().get(0).getLong("userid"));
        assertEquals(runners, flow.app.api.chat().reports().get(0).getLong("groupid"));
        bilalsPortrait.performClick();
        ChatFlow.pick(R.id.sendmsg);
        // Messaging a member starts a one-to-one chat with that member's id as its user id.
        assertEquals(bilal, flow.started(ChatActivity.class).getLongExtra("userId", 0));

        chat.finish();
        ChatActivity own = flow.openGroupChat("Hikers");
        flow.im.sendAs(String.valueOf(zara), ImServer.groupText(String.valueOf(hikers), "hi boss", "message_attr_nickname", "Zara"));
        portraitOf(own, "hi boss").performClick();
        ChatFlow.pick(R.id.removalgroup);
        // Removal is confirmed on the server's member list of the group, not on the screen.
        KitFlow.waitFor(() -> !flow.app.api.group(hikers).optJSONArray("members").toString().contains(String.valueOf(zara)));
    }

    /** Whether the menu of the message that shows text offers its recall. */
    private static boolean recallOffered(ChatActivity chat, String text) {
        // The helper walks up from the text to its bubble before the long press, because the
        // message menu belongs to the bubble.
        View v = ChatFlow.shows(chat, text);
        while (v.getId() != R.id.bubble) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        // The answer is the visibility of the revoke item in the menu just opened.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.revoke).isVisible();
    }

    /** The sender's portrait in the row of a message that shows text. */
    private static View portraitOf(ChatActivity chat, String text) {
        View row = ChatFlow.shows(chat, text);
        // The helper climbs from the text until an ancestor holds a portrait; that ancestor is the
        // message's row.
        while (row.findViewById(R.id.iv_userhead) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.iv_userhead);
    }

    /** The chat's sheet (its setting icon): the block or unblock action, confirmed. */
    private static void block(ChatActivity chat, String action) {
        ChatFlow.tap(chat.findViewById(R.id.setting));
        android.support.v4.app.DialogFragment sheet = (android.support.v4.app.DialogFragment)
                chat.getSupportFragmentManager().findFragmentByTag(ChatActivity.class.getSimpleName());
        TextView button = sheet.getDialog().findViewById(R.id.block);
        assertEquals(action, button.getText().toString());
        button.performClick();
        ChatFlow.confirm();
    }

    /** More unread messages than a page: the chat says how many; a tap on that shows the first of them. */
    @Test
    public void manyUnreadMessagesAreCountedAndReached() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200007");
        long zara = flow.friend(900609, "Zara");
        // All thirty arrive before the chat opens, which is more than one page, so they are all
        // unread.
        for (int i = 1; i <= 30; i++) {
            flow.im.sendAs(String.valueOf(zara), ImServer.text(String.valueOf(me), "news " + i));
        }
        KitFlow.waitFor(() -> EMClient.getInstance().chatManager().getConversation(String.valueOf(zara)) != null
                && EMClient.getInstance().chatManager().getConversation(String.valueOf(zara)).getAllMsgCount() == 30);
        ChatActivity chat = flow.openChatFromContacts("Zara");
        ChatFlow.shows(chat, "30 new messages");
        // The tick keeps this tap apart from the last one, because the app ignores a second tap
        // within half a second.
        KitFlow.tick(1);
        ChatFlow.tapText(chat, "30 new messages");
        ListView rows = ((com.welretra.radella.im.easeui.widget.EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        // A first visible position of 0 means the list has scrolled to the oldest unread message.
        KitFlow.waitFor(() -> rows.getFirstVisiblePosition() == 0);
        ChatFlow.shows(chat, "news 1");
    }

    /**
     * History pages: after the user logs in again, the chat loads its last page of stored
     * messages, and a pull shows the page before.
     */
    @Test
    public void historyComesInPages() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200008");
        long zara = flow.friend(900610, "Zara");
        for (int i = 1; i <= 45; i++) {
            flow.im.sendAs(String.valueOf(zara), ImServer.text(String.valueOf(me), "line " + i));
        }
        KitFlow.waitFor(() -> EMClient.getInstance().chatManager().getConversation(String.valueOf(zara)) != null
                && EMClient.getInstance().chatManager().getConversation(String.valueOf(zara)).getAllMsgCount() == 45);
        // Logging out and back in makes the chat reload from the stored history instead of keeping
        // the 45 messages in memory.
        flow.app.sessions.logout(flow.app.app).blockingFirst();
        KitFlow.waitFor(() -> !EMClient.getInstance().isConnected());
        com.sytavik.accountkit.KitFlow kit = flow.app.openLogin();
        kit.type(com.sytavik.accountkit.R.id.account_name, "3001200008");
        kit.type(com.sytavik.accountkit.R.id.password, "secret3001200008");
        kit.click(com.sytavik.accountkit.R.id.login);
        flow.app.loggedIn(kit, String.valueOf(me));
        KitFlow.waitFor(() -> EMClient.getInstance().isConnected());

        ChatActivity chat = flow.openChatFromContacts("Zara");
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(zara));
        KitFlow.waitFor(() -> conversation.getAllMessages().size() == 20);
        assertEquals("line 26", ((EMTextMessageBody) conversation.getAllMessages().get(0).getBody()).getMessage());
        // the list pulled down (its refresh listener told, as the pull's spinner animation ends,
        // which Robolectric does not run)
        android.support.v4.widget.SwipeRefreshLayout pull = ((com.welretra.radella.im.easeui.widget.EaseChatMessageList)
                chat.findViewById(R.id.message_list)).getSwipeRefreshLayout();
        // The refresh listener is read through reflection, because the pull's spinner animation,
        // which would call it, does not run under Robolectric.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        KitFlow.waitFor(() -> conversation.getAllMessages().size() == 40);
        ChatFlow.shows(chat, "line 25");
    }

    /**
     * Searches depth first and taps the first image that has a click listener; true stops the
     * search in every enclosing call.
     */
    private static boolean clickFirstImage(View v) {
        if (v instanceof ImageView && v.hasOnClickListeners()) {
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickFirstImage(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Expression pictures shown in the message rows. */
    private static int shownImages(View v) {
        // A visible image with a drawable counts as one, and portraits are skipped; any other view
        // adds up the counts of its children.
        if (v instanceof ImageView && v.getId() != R.id.iv_userhead) {
            return v.getVisibility() == View.VISIBLE && ((ImageView) v).getDrawable() != null ? 1 : 0;
        }
        int n = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += shownImages(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }
}
