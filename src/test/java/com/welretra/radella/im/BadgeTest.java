package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.welretra.radella.im.service.IMFCMMSGService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * D14: the launcher badge counts a push message and is cleared when a page of the app that
 * carries IMLifecycleObserve (as the main page does) comes to the front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImApp.class)
public class BadgeTest {
    /** A page that joins IMLifecycleObserve the way WelretraActivity does. */
    public static class MainPage extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            new IMLifecycleObserve(this, this);
        }
    }

    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    @Test
    public void aPushCountsOnTheBadgeAndResumingClearsIt() {
        ImFlow flow = new ImFlow();
        flow.login();
        launcherWithBadges(flow);

        IMFCMMSGService service = Robolectric.setupService(IMFCMMSGService.class);
        service.onMessageReceived(new RemoteMessage("fcm", Collections.singletonMap("alert", "Amal: hello")));
        assertEquals(1, lastBadgeCount(flow));

        Robolectric.buildActivity(MainPage.class).setup();
        assertEquals(0, lastBadgeCount(flow));
    }

    /** A home app that takes badge broadcasts (one that ShortcutBadger's default badger knows), and the app's launcher entry. */
    private static void launcherWithBadges(ImFlow flow) {
        ShadowPackageManager pm = shadowOf(flow.app.getPackageManager());
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), info("fr.neamar.kiss", "Home"));
        pm.addResolveInfoForIntent(new Intent(BADGE), info("fr.neamar.kiss", "BadgeReceiver"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(flow.app.getPackageName());
        pm.addResolveInfoForIntent(launch, info(flow.app.getPackageName(), MainPage.class.getName()));
        pm.addActivityIfNotPresent(new ComponentName(flow.app, MainPage.class));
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
