package com.welretra.radella.ui.post.publishpost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.KitFlow;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What the publishing tests share: screens opened for a result and answered, permission prompts. */
public final class PublishFlow {
    private static Intent pending;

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
        KitFlow.waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        Intent start = new Intent(next.intent);
        if (start.getComponent() == null) {
            // an action the system resolves to the activity that answers it
            start.setClassName(caller, caller.getPackageManager().resolveActivity(start, 0).activityInfo.name);
        }
        assertEquals(cls.getName(), start.getComponent().getClassName());
        pending = next.intent;
        return Robolectric.buildActivity(cls, start).setup().get();
    }

    /** Hands the result of the activity last opened by open() back to caller once it finishes. */
    public static void back(Activity caller, Activity child) {
        KitFlow.waitFor(child::isFinishing);
        shadowOf(caller).receiveResult(pending, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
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
