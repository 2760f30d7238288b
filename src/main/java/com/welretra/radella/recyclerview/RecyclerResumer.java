/*
 * On each ON_RESUME it re-notifies the rows visible in an MNRecyclerView as changed with PAYLOAD,
 * so the unwrapped adapter can rebind them partially.
 */
package com.welretra.radella.recyclerview;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.util.Pair;

public class RecyclerResumer implements LifecycleObserver {

    final static public Object PAYLOAD = new Object();
    MNRecyclerView recyclerView;

    public RecyclerResumer(MNRecyclerView rv) {
        recyclerView = rv;
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Pair<Integer, Integer> range = recyclerView.getRecycleViewVisableRange();
        // Skips the notification when nothing is visible, which shows up as a -1 start or a zero
        // count.
        if (range.first >= 0 && range.second > 0) {
            recyclerView.getAdapter().
                    notifyItemRangeChanged(range.first, range.second, PAYLOAD);
        }
    }
}
