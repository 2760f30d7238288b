package com.welretra.radella.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.sytavik.accountkit.KitFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The screens as the user sees and taps them: the rows of the settings lists, the activities that
 * a tap starts (created, paused, resumed and left as the system does), the picture picker.
 */
public final class Screens {
    private static final Map<Activity, Shown> SHOWN = new WeakHashMap<>();

    private Screens() {
    }

    /** Lays out the list and returns the row whose title is title. */
    public static View row(RecyclerView list, String title) {
        layout(list);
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
    public static View row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(com.silkroadpk.meelan.R.id.recyclerview);
        KitFlow.waitFor(() -> list.getAdapter() != null && row(list, title) != null);
        return row(list, title);
    }

    /** Waits until the activity's list shows the row, then taps it. */
    public static View tap(Activity activity, String title) {
        return tap(activity.getWindow().getDecorView(), title);
    }

    /** Waits until the list under root shows the row, then taps it; the row after the tap. */
    public static View tap(View root, String title) {
        RecyclerView list = root.findViewById(com.silkroadpk.meelan.R.id.recyclerview);
        KitFlow.waitFor(() -> list.getAdapter() != null && row(list, title) != null);
        View row = row(list, title);
        row.performClick();
        KitFlow.waitFor(() -> true);
        return row(list, title);
    }

    /**
     * After a first login the main screen opens the profile with the nickname guide; the user goes
     * back from it. Forgets what was started so far.
     */
    public static void skipGuide(Activity main) {
        startedForResult(main, UserProfileActivity.class);
    }

    /** Forgets the activities started so far (before a flow that takes the next one started, as the kit's). */
    public static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null || shadowOf(activity).getNextStartedActivityForResult() != null) {
            // started before
        }
    }

    /** An activity on screen: how it was made, what started it and with which request. */
    private static final class Shown {
        ActivityController<?> controller;
        Activity from;
        ShadowActivity.IntentForResult request;
    }

    /**
     * The activity of type that from started, created as the system creates it: from pauses,
     * the new one comes up, from stops.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Shown shown = new Shown();
        shown.request = startedForResult(from, type);
        shown.from = from;
        Shown under = SHOWN.get(from);
        if (under != null) {
            under.controller.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, shown.request.intent).setup();
        shown.controller = controller;
        SHOWN.put(controller.get(), shown);
        if (under != null) {
            under.controller.stop();
        }
        KitFlow.waitFor(() -> true);
        return controller.get();
    }

    /**
     * The user leaves the activity (back, or it finished itself): it pauses, its result goes to the
     * activity under it, which comes back, and it stops and goes.
     */
    public static void leave(Activity activity) {
        Shown shown = SHOWN.remove(activity);
        activity.finish();
        shown.controller.pause();
        if (shown.request.requestCode >= 0) {
            shadowOf(shown.from).receiveResult(shown.request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        Shown under = SHOWN.get(shown.from);
        if (under != null) {
            under.controller.restart().start().resume();
        }
        shown.controller.stop().destroy();
        KitFlow.waitFor(() -> true);
    }

    /** The user goes to the home screen and comes back to the activity. */
    public static void homeAndBack(Activity activity) {
        SHOWN.get(activity).controller.pause().stop().restart().start().resume();
        KitFlow.waitFor(() -> true);
    }

    /**
     * The picture picker that from started for a result: the user taps the gallery's last picture
     * (the one after the camera tile), and OK where the picker takes several, and the picker's
     * result goes back to from.
     */
    public static void pickPicture(Activity from) {
        Activity picker = next(from, PictureSelectorActivity.class);
        RecyclerView grid = picker.findViewById(picker.getResources().getIdentifier("picture_recycler", "id", picker.getPackageName()));
        KitFlow.waitFor(() -> grid.getAdapter().getItemCount() > 0 && layout(grid).getChildCount() == grid.getAdapter().getItemCount());
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        if (!picker.isFinishing()) {
            picker.findViewById(picker.getResources().getIdentifier("picture_tv_ok", "id", picker.getPackageName())).performClick();
        }
        KitFlow.waitFor(picker::isFinishing);
        leave(picker);
    }

    /** The start of an activity of type (for a result or not) by from; earlier starts are skipped. */
    public static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult[] asked = {null};
        KitFlow.waitFor(() -> {
            for (ShadowActivity.IntentForResult i; asked[0] == null && (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                asked[0] = i.intent.getComponent() != null && type.getName().equals(i.intent.getComponent().getClassName()) ? i : null;
            }
            return asked[0] != null;
        });
        return asked[0];
    }

    /** The texts of the views of this id in the list's rows, laid out. */
    public static List<String> rows(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    public static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }
}
