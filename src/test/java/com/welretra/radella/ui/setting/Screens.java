package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.accountkit.KitFlow;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The settings screens' rows as the user sees and taps them, and the screens they start. */
final class Screens {
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private Screens() {
    }

    /** Lays out the list and returns the row whose title is title. */
    static View row(RecyclerView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(com.sytavik.accountkit.R.id.text);
            if (text != null && title.contentEquals(text.getText())) {
                return row;
            }
        }
        return null;
    }

    /** Waits until the activity's list shows the row; the row. */
    static View row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(com.silkroadpk.meelan.R.id.recyclerview);
        KitFlow.waitFor(() -> list.getAdapter() != null && row(list, title) != null);
        return row(list, title);
    }

    /** Waits until the activity's list shows the row, then taps it. */
    static View tap(Activity activity, String title) {
        return tap(activity.getWindow().getDecorView(), title);
    }

    /** Waits until the list under root shows the row, then taps it; the row after the tap. */
    static View tap(View root, String title) {
        RecyclerView list = root.findViewById(com.silkroadpk.meelan.R.id.recyclerview);
        KitFlow.waitFor(() -> list.getAdapter() != null && row(list, title) != null);
        View row = row(list, title);
        row.performClick();
        KitFlow.waitFor(() -> true);
        return row(list, title);
    }

    /** Forgets what activity started so far (the main screen's nickname guide after a login, ...). */
    static void drain(Activity activity) {
        int[] rounds = {0};
        KitFlow.waitFor(() -> ++rounds[0] > 50);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // started before
        }
    }

    /** The activity that from started last, created as the system creates it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        KitFlow.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        KitFlow.waitFor(() -> true);
        return controller.get();
    }

    /** The user leaves the activity (back): it finishes, pauses, stops and goes. */
    static void leave(Activity activity) {
        activity.finish();
        CONTROLLERS.remove(activity).pause().stop().destroy();
        KitFlow.waitFor(() -> true);
    }
}
