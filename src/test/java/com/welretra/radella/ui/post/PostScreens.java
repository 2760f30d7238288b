package com.welretra.radella.ui.post;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.home.HomeTabFragment;

import java.util.ArrayList;
import java.util.List;

/** What the feed and post tests share: the home tab's feeds and what a screen shows. */
public final class PostScreens {
    private PostScreens() {
    }

    /** Runs what the main looper has now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home tab's sub-tab (0 follow, 1 recommend), selected as the user does, and refreshed. */
    public static Fragment feed(AppFlow app, int index) {
        HomeTabFragment home = (HomeTabFragment) app.tab(0);
        home.selectTab(index);
        ViewPager sub = home.getView().findViewById(R.id.viewpager);
        Fragment feed = ((FragmentPagerAdapter) sub.getAdapter()).getItem(index);
        idle();
        return feed;
    }

    /**
     * Pulls the feed down to refresh, as a user does, once the refreshes on their way (the ones the
     * start and the login began) are over, and waits for its end.
     */
    public static void refresh(Fragment feed) {
        MNRecyclerView pull = feed.getView().findViewById(R.id.mnrecycler_wrapperview);
        KitFlow.waitFor(() -> !pull.isRefreshing());
        pull.triggerRefresh();
        KitFlow.waitFor(() -> !pull.isRefreshing());
    }

    /** The list of a screen with an MNRecyclerView. */
    public static RecyclerView list(View root) {
        return ((MNRecyclerView) root.findViewById(R.id.mnrecycler_wrapperview)).getInternalRecyclerView();
    }

    /** The item view at position, scrolled to as a user does; null when the list has none. */
    public static View item(RecyclerView list, int position) {
        if (position >= list.getAdapter().getItemCount()) {
            return null;
        }
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
    /** The text of each post cell of the list (content_view), one by one. */
    public static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = item(list, i);
            TextView content = item == null ? null : item.findViewById(R.id.content_view);
            if (content != null) {
                out.add(content.getText().toString());
            }
        }
        return out;
    }

    /** Every text shown under root, in view order, joined by "|". */
    public static String shown(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Waits for the next activity that the main screen or the application starts (ARouter's routes start from a pool). */
    public static Intent started(AppFlow app) {
        KitFlow.waitFor(() -> shadowOf(app.main).peekNextStartedActivity() != null
                || shadowOf(app.app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app.main).getNextStartedActivity();
        return next != null ? next : shadowOf(app.app).getNextStartedActivity();
    }

    /** Forgets the activities that the main screen and the application started so far. */
    public static void clearStarted(AppFlow app) {
        idle();
        while (shadowOf(app.main).getNextStartedActivity() != null || shadowOf(app.app).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /**
     * A new mobile account logged in from the mine tab (AppFlow.login); the nickname guide that the
     * main screen then opens for a new user is passed by, so that it does not come between later
     * screens.
     */
    public static long login(AppFlow app, String mobile) {
        long uid = app.login(mobile);
        KitFlow.waitFor(() -> {
            for (Intent next; (next = shadowOf(app.app).getNextStartedActivity()) != null; ) {
                if (next.getBooleanExtra("guide", false)) {
                    return true;
                }
            }
            return false;
        });
        return uid;
    }
}
