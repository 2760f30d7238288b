package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hyphenate.chat.EMClient;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.lib.event.ImConnectionEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** D1: the IM login follows the app session (the role's IM password), a login elsewhere kicks it off, logout ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImApp.class)
public class ImLoginTest {
    private final List<ImConnectionEvent> kicked = new ArrayList<>();

    @Subscribe
    public void onKicked(ImConnectionEvent event) {
        kicked.add(event);
    }

    @Test
    public void logsInWithTheSessionIsKickedOffAndLogsOut() {
        ImFlow flow = new ImFlow();
        long uid = flow.login();
        assertEquals(String.valueOf(uid), EMClient.getInstance().getCurrentUser());
        assertEquals(uid, ImManager.getInstance().getUserId());
        assertTrue(ImManager.getInstance().isEnabled());

        // a login on another device: the IM server drops this one with 206
        EventBus.getDefault().register(this);
        flow.im.kick(String.valueOf(uid), ImServer.OTHER_DEVICE);
        KitFlow.waitFor(() -> !kicked.isEmpty());
        assertFalse(EMClient.getInstance().isConnected());
        assertFalse(ImManager.getInstance().isEnabled());
        EventBus.getDefault().unregister(this);

        // the role's password logs in again (ConversationListFragment's re-login path)
        ImUtils.reLogin(flow.app);
        KitFlow.waitFor(() -> ImManager.getInstance().getUserId() == uid);

        flow.logout();
        KitFlow.waitFor(() -> !flow.im.isOnline(String.valueOf(uid)));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }
}
