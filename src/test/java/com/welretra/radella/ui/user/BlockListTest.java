/*
 * Blocks two users through BlockManager, the same call their pages make. It then opens the block
 * list from the settings and unblocks the second user from that row's popup menu. Each step is
 * checked against the stub server's blocked list, and the last step also against BlockManager's
 * local answer.
 */
package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.data.BlockManager;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.setting.SettingActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The block list from the settings, and unblock from a row's menu. */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    @Test
    public void unblockFromTheList() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001001801");
        app.api.addUser(5561801, "Noisy");
        app.api.addUser(5561802, "Rude");
        UserScreens.login(app, "3001001801", me);
        // blocked with the call that their pages make
        for (long uid : new long[]{5561801, 5561802}) {
            // Each call is subscribed so that it runs; the loop order sets the order expected on
            // the server.
            BlockManager.getInstance().blockUser(uid).subscribe();
        }
        // The server keeps the blocked ids in the order they were blocked.
        KitFlow.waitFor(() -> app.api.users().blocked(me).equals(Arrays.asList(5561801L, 5561802L)));

        SettingActivity settings = app.openFromMine(R.string.system_setting, SettingActivity.class);
        AppFlow.tap(settings.getWindow().getDecorView(), app.app.getString(R.string.setting_block_user));
        BlockUserListActivity blocked = AppFlow.next(BlockUserListActivity.class);
        RecyclerView list = UserScreens.list(blocked.getWindow().getDecorView());
        KitFlow.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(PostScreens.shown(list).contains("Noisy") && PostScreens.shown(list).contains("Rude"));

        // Row 1 is the second user blocked, 5561802, as the remaining list awaited below shows.
        PostScreens.item(list, 1).findViewById(R.id.popup_menu).performClick();
        PostScreens.idle();
        PopupWindow menu = shadowOf(app.app).getLatestPopupWindow();
        TextView unblock = menu.getContentView().findViewById(R.id.action);
        assertEquals(app.app.getString(R.string.unblock), unblock.getText().toString());
        unblock.performClick();
        KitFlow.waitFor(() -> app.api.users().blocked(me).equals(Arrays.asList(5561801L)));
        // Beyond the server, BlockManager's own lookup must stop treating the user as blocked.
        KitFlow.waitFor(() -> !BlockManager.getInstance().isBlockedUser(5561802));
    }
}
