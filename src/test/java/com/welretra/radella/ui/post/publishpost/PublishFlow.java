package com.welretra.radella.ui.post.publishpost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.WelretraPictureSelector.WelretraPictureSelectorActivity;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.welretra.radella.ui.post.PostScreens;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What the publishing tests share: screens opened for a result and answered, permission prompts. */
public final class PublishFlow {
    /** The intent that started each activity opened by open(). */
    private static final java.util.Map<Activity, Intent> pending = new java.util.WeakHashMap<>();

    private PublishFlow() {
    }

    /** For a test's time, a spinner tells its listener of a selection with the row's view, as on a device. */
    public static TestRule realSpinners() {
        return new ExternalResource() {
            @Override
            protected void before() {
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
            }

            @Override
            protected void after() {
                System.clearProperty("robolectric.useRealSpinnerSelection");
            }
        };
    }

    /** Starts the activity that caller started for a result, as the system does. */
    public static <T extends Activity> T open(Activity caller, Class<T> cls) {
        Intent[] start = {null}, asked = {null};
        KitFlow.waitFor(() -> {
            // what was started before (other screens' starts) is passed over
            for (ShadowActivity.IntentForResult next; (next = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
                start[0] = new Intent(next.intent);
                // an action the system resolves to the activity that answers it
                android.content.pm.ResolveInfo answers = caller.getPackageManager().resolveActivity(start[0], 0);
                if (start[0].getComponent() == null && answers != null) {
                    start[0].setClassName(caller, answers.activityInfo.name);
                }
                asked[0] = next.intent;
                if (start[0].getComponent() != null && start[0].getComponent().getClassName().equals(cls.getName())) {
                    return true;
                }
            }
            return false;
        });
        T child = Robolectric.buildActivity(cls, start[0]).setup().get();
        pending.put(child, asked[0]);
        return child;
    }

    /** Hands the result of the activity last opened by open() back to caller once it finishes. */
    public static void back(Activity caller, Activity child) {
        KitFlow.waitFor(child::isFinishing);
        shadowOf(caller).receiveResult(pending.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        KitFlow.waitFor(() -> true);
    }

    /** Grants what activity asks for next, as the user does in the system's prompt. */
    public static void grant(AppFlow app, Activity activity) {
        KitFlow.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app.app).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        KitFlow.waitFor(() -> true);
    }

    /**
     * The main screen's "+" to the post page with the picker's video at position (the newest first):
     * the first three times "+" opens the music chooser, and back from it opens the post page.
     */
    public static PublishPostActivity pickVideo(AppFlow app, int position) throws InterruptedException {
        // a user's moment: the picker takes no second start within 800 ms (a double tap)
        Thread.sleep(800);
        int taps = PreferenceManager.getDefaultSharedPreferences(app.app).getInt("FaceActivityCount", 0);
        app.tab(2);
        if (taps == 0) {
            grant(app, app.main);
        }
        if (taps < 3) {
            AppFlow.next(MusicChooseActivity.class).onBackPressed();
        }
        PublishPostActivity page = AppFlow.next(PublishPostActivity.class);
        WelretraPictureSelectorActivity picker = open(page, WelretraPictureSelectorActivity.class);
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        KitFlow.waitFor(() -> grid.getAdapter().getItemCount() > position);
        PostScreens.item(grid, position).performClick();
        back(page, picker);
        return page;
    }

    /**
     * A new mobile account whose user record has this VIP level and this many fans from the start,
     * logged in from the mine tab.
     */
    public static long login(AppFlow app, String mobile, int viplevel, int fans) throws Exception {
        String uid = app.account.addMobileAccount("PK", mobile, "secret" + mobile);
        long me = Long.parseLong(uid);
        app.api.userRecord(me).put("viplevel", viplevel);
        for (int i = 0; i < fans; i++) {
            app.api.follow(9000000L + i, me);
        }
        KitFlow flow = app.openLogin();
        flow.type(com.sytavik.accountkit.R.id.account_name, mobile);
        flow.type(com.sytavik.accountkit.R.id.password, "secret" + mobile);
        flow.click(com.sytavik.accountkit.R.id.login);
        app.loggedIn(flow, uid);
        return me;
    }

    /** The first view of cls under root. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
