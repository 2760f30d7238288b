/*
 * Checks the launcher badge end to end under Robolectric. A logged-in ImFlow sends the main
 * activity to the background, a push is fed straight into the FCM service, and the badge count is
 * read back from the broadcasts the shadow application recorded. The badge has somewhere to go
 * only after the fake home app and its badge receiver are registered. The stop before the push and
 * the resume after it produce the two counts that are checked.
 */
package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.im.service.IMFCMMSGService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The launcher badge counts a push message and is cleared when the main screen (which
 * carries IMLifecycleObserve) comes to the front again.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    @Test
    public void aPushCountsOnTheBadgeAndResumingClearsIt() {
        ImFlow flow = new ImFlow();
        flow.login();
        launcherWithBadges(flow);
        // The main screen is paused and stopped first so the message arrives while the app is in
        // the background; the controller is kept to bring that same activity back later.
        ActivityController<WelretraActivity> main = flow.flow.mainController.pause().stop();

        IMFCMMSGService service = Robolectric.setupService(IMFCMMSGService.class);
        // The service is called directly with a data map holding only an alert, so no FCM
        // connection is involved.
        service.onMessageReceived(new RemoteMessage("fcm", Collections.singletonMap("alert", "Amal: hello")));
        assertEquals(1, lastBadgeCount(flow));

        // Resuming the kept activity is what should clear the badge; the newest badge broadcast
        // must then carry 0.
        main.start().resume();
        assertEquals(0, lastBadgeCount(flow));
    }

    /** A home app that takes badge broadcasts (one that ShortcutBadger's default badger knows). */
    private static void launcherWithBadges(ImFlow flow) {
        ShadowPackageManager pm = shadowOf(flow.app.getPackageManager());
        // The home intent resolves to the fake launcher's package; the second entry gives the
        // badge action a receiver in that same package.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), info("fr.neamar.kiss", "Home"));
        pm.addResolveInfoForIntent(new Intent(BADGE), info("fr.neamar.kiss", "BadgeReceiver"));
    }
    private static ResolveInfo info(String pkg, String name) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = name;
        ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        return ri;
    }

    /**
     * Scans the recorded broadcasts newest first and returns the badge_count extra of the latest
     * badge action; -1 means no such broadcast, or one without the extra. Because the result goes
     * from 1 to 0, the second check must see a later broadcast than the first.
     */
    private static int lastBadgeCount(ImFlow flow) {
        List<Intent> sent = shadowOf(flow.app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }
}
