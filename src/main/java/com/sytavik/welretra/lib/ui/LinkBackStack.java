/*
 * Lifecycle observer that closes its activity when it returns to the foreground after a pause,
 * unless that resume was marked clean or closing is suppressed. pausedClean starts true, so the
 * first resume never closes it. A pause while the activity is finishing leaves pausedClean
 * unchanged.
 */
package com.sytavik.welretra.lib.ui;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.AppComponent;

public class LinkBackStack<T extends AppCompatActivity> implements LifecycleObserver {
    private T activity;
    private boolean pausedClean = true;
    private boolean suppressed = false;

    LinkBackStack(T activity) {
        this.activity = activity;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void setPausedClean(boolean pausedClean) {
        this.pausedClean = pausedClean;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause() {
        if (!activity.isFinishing()) {
            pausedClean = false;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        if(pausedClean) {
            return;
        }
        if(suppressed) {
            return;
        }
        finishActivity();
    }

    public boolean finishActivity() {
        // Returns whether navigation to /main/main happened; the activity finishes either way.
        boolean routed = routeToMainIfLoggedOut(activity);
        activity.finish();
        return routed;
    }

    public static boolean routeToMainIfLoggedOut(Context context) {
        final AppComponent component = (AppComponent)context.getApplicationContext();
        // Navigates to /main/main only when the application's isDebug returns false; otherwise
        // nothing opens and the method returns false.
        if(!component.isDebug()) {
            ARouter.getInstance().build("/main/main").navigation(context);
            return true;
        }
        return false;
    }
}
