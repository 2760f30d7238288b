package com.welretra.radella.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import java.io.File;
import com.welretra.radella.WelretraPictureSelector.WelretraPictureSelectorActivity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.R;
import com.welretra.radella.im.contacts.ContactsActivity;
import com.welretra.radella.im.contacts.IMContactList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The chat jobs as a user reaches them: the app started and logged in from the mine tab (AppFlow),
 * the IM client connected; other users played through the IM server (ImServer's test hooks).
 */
public class ChatFlow {
    public final AppFlow app = new AppFlow();
    public final ImServer im = ImServer.get();
    public long me;

    /** Logs a new account in from the mine tab and waits for the IM login. */
    public long login(String mobile) {
        me = app.login(mobile);
        KitFlow.waitFor(() -> EMClient.getInstance().isConnected() && ImManager.getInstance().getUserId() == me);
        return me;
    }

    /** A user who follows the logged-in user and is followed back: a contact, as the server's command tells the app. */
    public long friend(long uid, String nickname) {
        app.api.addUser(uid, nickname);
        app.api.follow(me, uid);
        app.api.follow(uid, me);
        im.sendAs(String.valueOf(uid), ImServer.command(String.valueOf(me), "{\"acttype\":2}"));
        KitFlow.waitFor(() -> ContactManager.getInstance().isMyContact(uid));
        return uid;
    }

    /** Messages tab, its contacts icon, the contact's row: the chat with him. */
    public ChatActivity openChatFromContacts(String nickname) {
        app.tab(1).getView().findViewById(R.id.contacts_image).performClick();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, started(ContactsActivity.class)).setup().get();
        KitFlow.waitFor(() -> KitFlow.findText(contacts.getWindow().getDecorView(), nickname) != null);
        tapRow(((IMContactList) contacts.findViewById(R.id.contact_list)).getListView(), nickname);
        return open(started(ChatActivity.class));
    }

    /**
     * The last start of an activity of this class (Robolectric hands the latest start first; others
     * are passed over); null: the last start of another app's page (an implicit intent).
     */
    public Intent started(Class<?> page) {
        Intent[] found = {null};
        KitFlow.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app.app).getNextStartedActivity()) != null; ) {
                found[0] = page == null ? (i.getComponent() == null ? i : null)
                        : i.getComponent() != null && i.getComponent().getClassName().equals(page.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The contacts' group list (its header row): the group's chat. */
    public ChatActivity openGroupChat(String name) {
        app.tab(1).getView().findViewById(R.id.contacts_image).performClick();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, started(ContactsActivity.class)).setup().get();
        ChatFlow.tapText(contacts, "Group chats");
        com.welretra.radella.ui.chat.ChatGroupListActivity groups = Robolectric.buildActivity(com.welretra.radella.ui.chat.ChatGroupListActivity.class, started(com.welretra.radella.ui.chat.ChatGroupListActivity.class)).setup().get();
        KitFlow.tick(1);
        ChatFlow.tapText(groups, name);
        return ChatFlow.open(started(ChatActivity.class));
    }

    /**
     * The messages tab shown anew (the main screen is back on top, which Robolectric does not tell
     * it: the home tab and back); its view.
     */
    public View messagesTab() {
        app.tab(0);
        return app.tab(1).getView();
    }

    /** Taps a view a moment after the last tap, as a user does (the app ignores a second tap within half a second). */
    public static void tap(View view) {
        KitFlow.tick(1);
        view.performClick();
        KitFlow.waitFor(() -> true);
    }

    /** Taps the row of a list that shows text (a moment after the last tap, as a user does). */
    public static void tapRow(android.widget.AbsListView list, String text) {
        KitFlow.waitFor(() -> KitFlow.findText(list, text) != null);
        KitFlow.tick(1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (KitFlow.findText(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                KitFlow.waitFor(() -> true);
                return;
            }
        }
    }

    /** Builds the chat screen of an intent the app started. */
    public static ChatActivity open(Intent intent) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        KitFlow.waitFor(() -> true);
        return chat;
    }

    /** Types text in the input and taps Send. */
    public static void send(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        KitFlow.waitFor(() -> true);
    }

    /** The input menu's "+" item with this title. */
    public static void extendItem(Activity chat, String title) {
        chat.findViewById(R.id.btn_more).performClick();
        View container = (View) chat.findViewById(R.id.btn_more).getParent().getParent();
        KitFlow.findText(container, title).performClick();
        KitFlow.waitFor(() -> true);
    }

    /** The messages routed from user so far, of this type ("TXT", "IMAGE", ...). */
    public java.util.List<JSONObject> routed(long from, String type) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject m : im.routed(String.valueOf(from))) {
            if (m.optString("type").equals(type)) {
                out.add(m);
            }
        }
        return out;
    }

    /** Waits until the screen shows text; the view. */
    public static TextView shows(Activity page, String text) {
        KitFlow.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return KitFlow.findText(page.getWindow().getDecorView(), text) != null;
        });
        return KitFlow.findText(page.getWindow().getDecorView(), text);
    }

    /** Long-presses the bubble that shows text and picks the popup menu item. */
    public static void messageMenu(Activity page, String text, int item) {
        View v = shows(page, text);
        while (v.getId() != R.id.bubble) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        pick(item);
    }

    /** Picks an item of the popup menu on screen. */
    public static void pick(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem menuItem = popup.getMenu().findItem(item);
        assertNotNull(menuItem);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
        KitFlow.waitFor(() -> true);
    }

    /** Hands the result that child (built from pending) has set back to the page that started it. */
    public static void returnResult(Activity page, Activity child) {
        KitFlow.waitFor(child::isFinishing);
        shadowOf(page).receiveResult(started.get(child.getIntent()), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        KitFlow.waitFor(() -> true);
    }

    /** Answers the page's last start for a result (a page of the device, played by the test). */
    public static void returnResult(Activity page, int code, Intent data) {
        shadowOf(page).receiveResult(asked(page), code, data);
        KitFlow.waitFor(() -> true);
    }

    private static Intent asked;
    /** The intent each page that pending() gave was built from: the start that its result answers. */
    private static final java.util.Map<Intent, Intent> started = new java.util.IdentityHashMap<>();

    /**
     * The last start for a result (what the test builds the started page from, or answers); the
     * system's permission prompts are passed over.
     */
    public static Intent asked(Activity page) {
        Intent latest = null;
        for (ShadowActivity.IntentForResult i; (i = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
            latest = latest != null || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.intent.getAction()) ? latest : i.intent;
        }
        asked = latest != null ? latest : asked;
        return asked;
    }

    /** The intent of the page's start of target for a result (waited for), which a test builds target from. */
    public static Intent pending(Activity page, Class<?> target) {
        Intent[] found = {null};
        KitFlow.waitFor(() -> {
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
                ResolveInfo r = page.getPackageManager().resolveActivity(i.intent, 0);
                found[0] = r != null && target.getName().equals(r.activityInfo.name) ? i.intent : null;
            }
            return found[0] != null;
        });
        Intent copy = new Intent(found[0]);
        started.put(copy, found[0]);
        return copy;
    }

    /** Taps the view (or the nearest tappable view around it) that shows text. */
    public static void tapText(Object where, String text) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView()
                : where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView() : (View) where;
        KitFlow.waitFor(() -> KitFlow.findText(root, text) != null);
        View v = KitFlow.findText(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        KitFlow.waitFor(() -> true);
    }

    /** Waits until the page's work is done: its progress dialog (the latest dialog) has gone. */
    public static void settled() {
        KitFlow.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The dialog on screen. */
    public static Dialog dialog() {
        KitFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static byte[] jpeg() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static void write(File file, byte[] data) throws java.io.IOException {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** The picker page that page opened: taps the grid cell of file, then (when asked) OK. */
    public static Activity pick(Activity chat, File file, boolean ok) {
        return pick(chat, WelretraPictureSelectorActivity.class, file, ok);
    }

    /** The same with the picker page of that class (the library's own, or the app's). */
    public static Activity pick(Activity chat, Class<? extends Activity> page, File file, boolean ok) {
        Activity picker = Robolectric.buildActivity(page, pending(chat, page)).setup().get();
        android.support.v7.widget.RecyclerView grid = picker.findViewById(com.silkroadpk.meelan.R.id.picture_recycler);
        int index = com.welretra.radella.WelretraPictureSelector.DeviceMedia.indexOf(file) + (com.luck.picture.lib.config.PictureSelectionConfig.getInstance().isCamera ? 1 : 0);
        KitFlow.waitFor(() -> grid.getAdapter().getItemCount() > index);
        grid.scrollToPosition(index);
        KitFlow.waitFor(() -> grid.findViewHolderForAdapterPosition(index) != null);
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
        if (ok) {
            picker.findViewById(com.silkroadpk.meelan.R.id.picture_tv_ok).performClick();
        }
        return picker;
    }

    /** Taps OK on the confirm dialog on screen. */
    public static void confirm() {
        KitFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KitFlow.waitFor(() -> true);
    }
}
