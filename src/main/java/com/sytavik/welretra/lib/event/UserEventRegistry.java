/*
 * Turns IntValue events from the default EventBus into session-change callbacks on a listener that
 * is also a lifecycle owner. ON_CREATE registers this object with EventBus and snapshots the
 * current user id and login flag. onEvent reads fresh values and marks them dirty unless the
 * listener consumes the event. sync runs at once when the listener is resumed, or else on its next
 * ON_RESUME. It compares the snapshot with the fresh values, calls at most one callback and stores
 * the fresh values as the new snapshot.
 */
package com.sytavik.welretra.lib.event;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.event.IntValue;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收到用户信息的时候的状态判断
 *
 */
public class UserEventRegistry<T  extends LifecycleOwner & UserEventListener>  implements LifecycleObserver {
    private WeakReference<T> target;
    private Context appContext;
    private long userId;
    private boolean flag;
    /**
     * True from an unconsumed event until sync has compared and stored the values, so several
     * events before a resume produce a single callback.
     */
    private boolean dirty = false;

    private long prevUserId;
    private boolean prevFlag;

    public UserEventRegistry(Context context, T target) {
        this.appContext = context.getApplicationContext();
        this.target = new WeakReference<>(target);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        final T listener = target.get();
        if(listener != null) {
            EventBus.getDefault().register(this);
        }
        prevUserId = SessionManager.fromContext(appContext).getCurrentUid();
        prevFlag = SessionManager.fromContext(appContext).isLoggedIn();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        final T listener = target.get();
        if (listener == null) {
            return;
        }
        EventBus.getDefault().unregister(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void sync() {
        final T listener = target.get();
        if (listener == null) {
            return;
        }
        if (!dirty) {
            return;
        }
        // Long.MAX_VALUE marks no valid user. For example, a snapshot of id 5 logged in and new
        // values of id 5 logged out reach onSyncState(2); a snapshot of MAX_VALUE and a new id of
        // 5 call onLocalOnly.
        if (prevUserId == Long.MAX_VALUE && userId != Long.MAX_VALUE) {
            listener.onLocalOnly();
        } else if (prevUserId != Long.MAX_VALUE && userId == Long.MAX_VALUE){
            listener.onRemoteOnly();
        } else if (prevUserId == Long.MAX_VALUE || userId == Long.MAX_VALUE){// 均为无效 ID

        } else if (prevUserId != userId) {// 均为有效 ID
            listener.onBothChanged();
        } else if (prevFlag && !flag){
            listener.onSyncState(2);//登出
        } else if (!prevFlag && flag) {
            listener.onSyncState(1);//登录
        } else if (prevFlag && flag) {
            listener.onSyncState(3);//登录状态下更改其他设置
        }
        prevUserId = userId;
        prevFlag = flag;
        dirty = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntValue event) {
        final T listener = target.get();
        if (listener == null) {
            return;
        }
        // A consumed event also discards any change still pending from earlier events.
        if (listener.consume(event)) {
            dirty = false;
            return;
        } else {
            userId = SessionManager.fromContext(appContext).getCurrentUid();
            flag = SessionManager.fromContext(appContext).isLoggedIn();
            dirty = true;
            if (listener.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                sync();
            }
        }
    }
}
