package com.sytavik.accountkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.server.AccountServer;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Drives the account kit's pages after the app's call into it: MenaAccountKit starts
 * AssistActivity, which starts the kit's page for a result and hands that result to the app's
 * callback.
 */
public class KitFlow {

    public final AccountServer server = ReplacementServers.start().account();
    private AssistActivity assist;
    private ShadowActivity.IntentForResult pending;
    public Activity page;
    public ActivityController<? extends Activity> controller;

    /** Follows the AssistActivity trampoline that the last MenaAccountKit call started. */
    public <T extends Activity> T open(Class<T> target) {
        assist = Robolectric.buildActivity(AssistActivity.class, AppFlow.started(AssistActivity.class)).setup().get();
        pending = shadowOf(assist).getNextStartedActivityForResult();
        ActivityController<T> started = Robolectric.buildActivity(target, pending.intent).setup();
        controller = started;
        page = started.get();
        return started.get();
    }

    /** Waits until the page finishes, then returns its result through AssistActivity. */
    public void returnToCaller() {
        waitFor(() -> page.isFinishing());
        ShadowActivity shadow = shadowOf(page);
        shadowOf(assist).receiveResult(pending.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Runs the main looper until condition holds, letting its clock run on 10 ms a round: the
     * delayed posts come due, and so does the next frame, which lifts the sync barrier that a
     * view's layout request puts on the queue.
     */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 30);
    }

    /** waitFor with a limit of seconds of real time. */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a kit call that answers a Callback and returns its result code. */
    public static int await(Consumer<Callback<Nothing>> call) {
        Integer[] result = {null};
        call.accept((resultCode, msg, nothing) -> result[0] = resultCode);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Lets the main looper's clock run on, so delayed posts (countdowns) run. */
    public static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Whether the page now shows a view of that id (only the top page's views are attached). */
    public boolean shows(int id) {
        View view = page.findViewById(id);
        return view != null && view.isShown();
    }

    public void type(int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    public void click(int id) {
        View view = page.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root (depth first) that is a TextView whose text contains part. */
    public static TextView findText(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the activity that the page started for a result, and returns its result. */
    public <T extends Activity> T openForResult(Class<T> target) {
        pendingChild = shadowOf(page).getNextStartedActivityForResult();
        child = Robolectric.buildActivity(target, pendingChild.intent).setup().get();
        return target.cast(child);
    }

    public void returnResult() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(page).receiveResult(pendingChild.intent, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.IntentForResult pendingChild;
    private Activity child;

    public String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
