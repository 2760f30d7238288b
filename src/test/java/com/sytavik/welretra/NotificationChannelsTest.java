/*
 * Checks that the chat notification channel the app uses is chosen from the sound and vibration
 * flags of the logged-in role. The first test logs in and edits the server's user record for each
 * row of SETTINGS. After each edit it fetches the session again, resolves the channel id and
 * compares that channel's sound and vibration with the row. The second test sends a real message
 * through the IM stub and reads which channel the posted notification went to. In both tests a
 * change on the server counts only after the session is fetched again.
 */
package com.sytavik.welretra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.lib.notify.NotificationChannels;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.welretra.radella.WelretraApplication;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImFlow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat notification channel follows the sound and vibrate settings of the user's role. */
@RunWith(RobolectricTestRunner.class)
public class NotificationChannelsTest {

    /** isopensound, isopenshock, the channel chosen. */
    private static final Object[][] SETTINGS = {
        {true, true, "menamobile_im_chat_channel"},
        {false, true, "menamobile_im_chat_channel_without_sound"},
        {true, false, "menamobile_im_chat_channel_without_vibrator"},
        {false, false, "menamobile_im_chat_channel_without_vibrator_sound"},
    };

    @Test
    public void theRolesSettingsPickTheChannel() throws Exception {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Five channels are registered before anyone logs in, and the subscription channel is
        // among them with the display name "Subscriptions".
        assertEquals(5, manager.getNotificationChannels().size());
        assertEquals("Subscriptions", manager.getNotificationChannel("menamobile_im_subscribe_channel").getName().toString());
        long me = flow.login("5551001");
        // The test edits this record in place and expects the next session fetch to return the
        // edited flags.
        JSONObject record = ReplacementServers.start().api().userRecord(me);

        for (Object[] setting : SETTINGS) {
            // changed on the server, then the role fetched again as the app does on a refresh
            record.put("isopensound", setting[0]).put("isopenshock", setting[1]);
            // await runs the main looper until the refetch emits, so the role carries the new
            // flags before the channel is resolved.
            ServicesSetupB.await(app.getUserStore().fetchSession(app, true));
            String id = NotificationChannels.resolveChannelId(NotificationChannels.observeSettings(app).blockingFirst());
            assertEquals(setting[2], id);
            NotificationChannel channel = manager.getNotificationChannel(id);
            // A channel has a sound exactly when isopensound is true; the channel id prefixes the
            // failure message so the failing row is named.
            assertEquals(setting[2] + " sound", setting[0], channel.getSound() != null);
            // The vibration check goes through vibrates(), because shouldVibrate alone is not
            // enough (see below).
            assertEquals(setting[2] + " vibration", setting[1], vibrates(channel));
        }
    }

    @Test
    public void aMessageIsNotifiedOnTheChannelOfTheRolesSettings() throws Exception {
        ImFlow im = new ImFlow();
        long me = im.login();
        // the role as the server answers it: no sound for messages
        im.api.userRecord(me).put("isopensound", false);
        // The session is fetched again so that the role holds isopensound false before the message
        // arrives.
        ServicesSetupB.await(im.sessions.fetchSession(im.app, true));
        long amal = im.otherUser(900601, "Amal");
        // blockingFirst waits for the follow to complete before any message is sent.
        ContactManager.getInstance().follow(FollowParam.follow(amal)).blockingFirst();

        im.im.sendAs(String.valueOf(amal), ImServer.text(String.valueOf(me), "hello"));
        NotificationManager manager = (NotificationManager) im.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test polls until the shadow manager
        // holds one.
        KitFlow.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        // Only sound was turned off, so the expected channel keeps vibration; the record's
        // isopenshock is therefore expected to be true.
        assertEquals("menamobile_im_chat_channel_without_sound", shadowOf(manager).getAllNotifications().get(0).getChannelId());
    }

    /** setVibrationPattern turns shouldVibrate on; a pattern with no vibrate step still does not buzz. */
    private static boolean vibrates(NotificationChannel channel) {
        // A vibration pattern alternates off and on durations, so the on steps sit at odd indexes.
        long[] pattern = channel.getVibrationPattern();
        // With no pattern, step starts true and the result rests on shouldVibrate alone.
        boolean step = pattern == null;
        // Example: {0, 0} leaves step false, while {0, 250} makes it true through index 1.
        for (int i = 1; pattern != null && i < pattern.length; i += 2) {
            step |= pattern[i] > 0;
        }
        // Both conditions are required, so a channel that has shouldVibrate on but a pattern of
        // all zero on steps counts as silent.
        return channel.shouldVibrate() && step;
    }
}
