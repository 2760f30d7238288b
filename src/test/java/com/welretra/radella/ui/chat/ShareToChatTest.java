package com.welretra.radella.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.ChatFlow;
import com.welretra.radella.im.easeui.widget.EaseChatMessageList;
import com.welretra.radella.ui.home.FollowFragment;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.user.UserMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sharing to a chat through the receiver picker: a contact's card from the chat's "Card"
 * (picked among the contacts), confirmed in the share dialog, goes to the chat as a card row;
 * the post, game and group cards that the other side shares show as their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToChatTest {

    @Test
    public void aCardGoesThroughThePickerAndCardsShowAsRows() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200101");
        long zara = flow.friend(900611, "Zara"), bilal = flow.friend(900612, "Bilal");
        ChatActivity chat = flow.openChatFromContacts("Zara");

        ChatFlow.extendItem(chat, "Card");
        ChatReceiverPickerActivity picker = Robolectric.buildActivity(ChatReceiverPickerActivity.class, ChatFlow.pending(chat, ChatReceiverPickerActivity.class)).setup().get();
        // the search finds him by the start of his name as written, capital and all
        ChatFlow.shows(picker, "Zara");
        ((TextView) picker.findViewById(R.id.searchText)).setText("Bil");
        KitFlow.waitFor(() -> true);
        assertNotNull(KitFlow.findText(picker.getWindow().getDecorView(), "Bilal"));
        assertNull(KitFlow.findText(picker.getWindow().getDecorView(), "Zara"));
        ChatFlow.tapText(picker, "Bilal");
        ChatFlow.dialog().findViewById(R.id.confirm).performClick();
        KitFlow.waitFor(() -> flow.routed(me, "TXT").size() == 1);
        JSONObject card = flow.routed(me, "TXT").get(0);
        assertEquals(String.valueOf(zara), card.getString("to"));
        assertEquals(3, card.getJSONObject("ext").getInt("txt_messge_extend_type"));
        assertEquals(bilal, new JSONObject(card.getJSONObject("ext").getString("txt_messge_extend_CONTENT")).getLong("userId"));
        ChatFlow.returnResult(chat, picker);
        // the open chat lists the card
        ChatFlow.shows(chat, "Bilal");

        // a tap on the card opens the user's page
        ChatFlow.tapText(chat, "Bilal");
        assertEquals(bilal, flow.started(UserMainActivity.class).getLongExtra("uid", 0));

        // a post and a group that Zara shares show as their cards; the post's opens the post, the
        // group's (a group anyone may join) its chat once the user agrees and has joined
        long hikers = flow.app.api.addGroup(zara, "Hikers", 0);
        flow.im.sendAs(String.valueOf(zara), ImServer.text(String.valueOf(me), "[post]", "txt_messge_extend_type", 1,
                "txt_messge_extend_CONTENT", "{\"title\":\"Sunset\",\"message\":\"At the beach\",\"postId\":7001,\"posterUserId\":" + zara + "}"));
        flow.im.sendAs(String.valueOf(zara), ImServer.text(String.valueOf(me), "[group]", "txt_messge_extend_type", 4,
                "txt_messge_extend_CONTENT", "{\"groupId\":" + hikers + ",\"groupName\":\"Hikers\",\"chatType\":1}"));
        // the user scrolls down to them
        ListView rows = ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        KitFlow.waitFor(() -> rows.getCount() == 3);
        rows.setSelection(1);
        ChatFlow.shows(chat, "Hikers");
        ChatFlow.tapText(chat, "At the beach");
        assertEquals(7001, flow.started(PostDetailActivity.class).getLongExtra("postId", 0));
        KitFlow.tick(1);
        ChatFlow.tapText(chat, "Hikers");
        ChatFlow.confirm();
        Intent group = flow.started(ChatActivity.class);
        assertEquals(hikers, group.getLongExtra("userId", 0));
        assertEquals(1, group.getIntExtra("chatType", 0));
        assertTrue(flow.im.isMember(String.valueOf(me), String.valueOf(hikers)));
    }

    /** A post of text only (no images), shared from its cell's menu to a friend: a post card in her chat. */
    @Test
    public void aTextPostGoesToAFriendsChat() throws Exception {
        ChatFlow flow = new ChatFlow();
        flow.app.api.reset();
        long me = flow.login("3001200102");
        long zara = flow.friend(900621, "Zara");
        Posts.Post post = flow.app.api.posts().addImages(zara, "Only words");
        FollowFragment follow = (FollowFragment) PostScreens.feed(flow.app, 0);
        RecyclerView feed = PostScreens.list(follow.getView());
        PostScreens.refresh(follow);
        KitFlow.waitFor(() -> PostScreens.texts(feed).contains("Only words"));

        PostScreens.item(feed, 0).findViewById(R.id.share_btn).performClick();
        PostScreens.idle();
        shadowOf(flow.app.app).getLatestPopupWindow().getContentView().findViewById(R.id.friends_item).performClick();
        ChatReceiverPickerActivity picker = Robolectric.buildActivity(ChatReceiverPickerActivity.class, ChatFlow.pending(flow.app.main, ChatReceiverPickerActivity.class)).setup().get();
        // no chat yet: the friend is among the contacts
        ChatFlow.tapText(picker, "Contacts");
        ChatFlow.tapText(picker, "Zara");
        ChatFlow.dialog().findViewById(R.id.confirm).performClick();
        KitFlow.waitFor(() -> flow.routed(me, "TXT").size() == 1);
        JSONObject card = flow.routed(me, "TXT").get(0);
        assertEquals(String.valueOf(zara), card.getString("to"));
        assertEquals(1, card.getJSONObject("ext").getInt("txt_messge_extend_type"));
        assertEquals(post.id, new JSONObject(card.getJSONObject("ext").getString("txt_messge_extend_CONTENT")).getLong("postId"));
    }
}
