/*
 * Drives the settings screens of a logged-in user and checks that each change reaches the stub
 * server's user record, or the device for the video tip. The flow starts in the mine tab (tab 4)
 * and opens the settings activity. Each sub-screen is opened from that same activity with
 * Screens.next and closed with Screens.leave before the next tap, so taps always land on the
 * settings list. The two helpers read a row's switch and subtitle. The server work runs
 * asynchronously, so results are polled with KitFlow.waitFor rather than asserted at once. The
 * test ends by logging out while a post waits in the publish queue.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.sytavik.welretra.setting.UserLocalSetting;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** H1: the settings of the mine tab, each change kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reads the toggle with id switch_button inside a settings row; the cast expects that view to
     * be a ToggleButton.
     */
    private static boolean switchOn(View row) {
        return ((ToggleButton) row.findViewById(R.id.switch_button)).isChecked();
    }

    /**
     * The row's secondary text, used for settings that show their chosen value instead of a
     * switch.
     */
    private static String subtitle(View row) {
        return ((TextView) row.findViewById(R.id.subtext)).getText().toString();
    }

    @Test
    public void settingsReachTheServer() {
        AppFlow app = new AppFlow();
        long uid = app.login("3004440001");
        // The lambdas below read this same JSON object on every poll, so they see the fields the
        // app's requests change after this line.
        JSONObject user = app.api.userRecord(uid);
        Screens.skipGuide(app.main);

        Screens.tap(app.tab(4).getView(), app.app.getString(R.string.system_setting));
        SettingActivity settings = Screens.next(app.main, SettingActivity.class);

        // account: the private switch
        Screens.tap(settings, app.app.getString(R.string.setting_account));
        Activity account = Screens.next(settings, AccountSettingActivity.class);
        String isPrivate = app.app.getString(R.string.private_account);
        // The switch must start off, so that the single tap below turns the account private.
        assertFalse(switchOn(Screens.row(account, isPrivate)));
        Screens.tap(account, isPrivate);
        // The server record is awaited first, then the switch, so a switch that flips locally
        // without a server update still fails the test.
        KitFlow.waitFor(() -> user.optBoolean("isprivate"));
        KitFlow.waitFor(() -> switchOn(Screens.row(account, isPrivate)));
        Screens.leave(account);

        // messages: strangers off; notifications off hides the rows that depend on them
        Screens.tap(settings, app.app.getString(R.string.setting_message));
        Activity messages = Screens.next(settings, MessageSettingActivity.class);
        Screens.tap(messages, app.app.getString(R.string.accept_message_from_unknown_people));
        KitFlow.waitFor(() -> !user.optBoolean("isreceivestrangeusersendmessage"));
        Screens.tap(messages, app.app.getString(R.string.message_setting_vibrate));
        KitFlow.waitFor(() -> !user.optBoolean("isopenshock"));
        // Turning new-message notifications off must also remove the dependent voice row:
        // Screens.row gives null once that row is gone from the list.
        Screens.tap(messages, app.app.getString(R.string.notify_when_message_arrived));
        KitFlow.waitFor(() -> !user.optBoolean("isreceivenewmessagenotice"));
        KitFlow.waitFor(() -> Screens.row(messages.findViewById(R.id.recyclerview), app.app.getString(R.string.message_setting_voice)) == null);
        Screens.leave(messages);
        // The session's role mirrors the stranger-messages setting, read only after the screen is
        // left.
        assertFalse(app.sessions.getSession().role.allowStrangerMessage);

        // notifications: the interaction reminders muted
        Screens.tap(settings, app.app.getString(R.string.setting_notification));
        Activity reminders = Screens.next(settings, RemoteNotificationSettingActivity.class);
        // Starts on, while the server field is a mute flag: switching the reminder off is awaited
        // as muteinteractivereminder becoming true.
        assertTrue(switchOn(Screens.row(reminders, app.app.getString(R.string.interactive_reminder))));
        Screens.tap(reminders, app.app.getString(R.string.interactive_reminder));
        KitFlow.waitFor(() -> user.optBoolean("muteinteractivereminder"));
        Screens.leave(reminders);

        // video, kept on the device: the mobile-data tip every time instead of once
        Screens.tap(settings, app.app.getString(R.string.setting_video));
        Activity video = Screens.next(settings, VideoSettingActivity.class);
        // The initial choice is the "only once" tip.
        assertEquals(app.app.getString(R.string.alert_only_once), subtitle(Screens.row(video, app.app.getString(R.string.alert_on_non_wifi_video_play))));
        Screens.tap(video, app.app.getString(R.string.alert_on_non_wifi_video_play));
        android.app.AlertDialog choice = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the choice list is the "every time" option, as the subtitle awaited below
        // shows; the positive button confirms it.
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KitFlow.waitFor(() -> subtitle(Screens.row(video, app.app.getString(R.string.alert_on_non_wifi_video_play)))
                .equals(app.app.getString(R.string.alert_everytime)));
        Screens.leave(video);
        // The choice is kept per user on the device: UserLocalSetting for this uid holds state 1
        // after "every time".
        assertEquals(1, new UserLocalSetting(app.app, uid).getState());
        // With "every time", marking the tip as shown still leaves it pending, whereas the "only
        // once" choice would be expected to clear it.
        app.sessions.getLocalConfig().markMobileTipShown();
        assertTrue(app.sessions.getLocalConfig().isMobileTipPending());

        // log out while a post waits in the queue: asked first
        PostPublishManager.getInstance().addOperation(PostOperation.getImageOperation(
                Collections.singletonList("/missing.jpg"), new PublishPostParam()));
        // The operation only has to sit in the queue, so that logging out finds one unfinished
        // post.
        KitFlow.waitFor(() -> PostPublishManager.getInstance().getOperations().size() == 1);
        RecyclerView list = settings.findViewById(R.id.recyclerview);
        // The logout button is taken from the layout laid out for the settings list.
        Screens.layout(list).findViewById(com.sytavik.accountkit.R.id.button).performClick();
        // The confirmation is a DialogFragment under the tag ExitPublishDialog; its positive
        // button logs out and finishes the settings activity.
        KitFlow.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("ExitPublishDialog") != null);
        AlertDialog ask = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ExitPublishDialog")).getDialog();
        assertEquals(app.app.getString(R.string.exit_publish_desc), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KitFlow.waitFor(() -> !app.sessions.isLoggedIn());
        KitFlow.waitFor(settings::isFinishing);
    }
}
