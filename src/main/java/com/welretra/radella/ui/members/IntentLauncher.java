/*
 * Hides whether a screen is opened from an Activity, a support Fragment or a plain Context behind
 * one startActivity call and a getContext accessor. The static factories choose the subclass. The
 * Activity and Fragment forms start the screen for a result, using the request code given at
 * creation. The Context form starts the screen without any result.
 */
package com.welretra.radella.ui.members;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class IntentLauncher {
    public static IntentLauncher forActivity(Activity activity, int requestCode) {
        return new ActivityIntentLauncher(activity, requestCode);
    }

    public static IntentLauncher forFragment(Fragment fragment, int requestCode) {
        return new FragmentIntentLauncher(fragment, requestCode);
    }

    public static IntentLauncher forContext(Context context) {
        return new ContextIntentLauncher(context);
    }

    public abstract Context getContext();

    public abstract void startActivity(Intent intent);

    static class ActivityIntentLauncher extends IntentLauncher {
        private Activity activity;
        private int requestCode;

        public ActivityIntentLauncher(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public void startActivity(Intent intent) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    static class FragmentIntentLauncher extends IntentLauncher {
        private Fragment fragment;
        private int requestCode;

        public FragmentIntentLauncher(Fragment fragment, int requestCode) {
            this.fragment = fragment;
            this.requestCode = requestCode;
        }

        @Override
        public Context getContext() {
            // Can be null while the fragment is not attached, as Fragment.getContext returns null
            // then.
            return fragment.getContext();
        }

        @Override
        public void startActivity(Intent intent) {
            // Starting through the fragment sends the result to the fragment's own
            // onActivityResult.
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    static class ContextIntentLauncher extends IntentLauncher {
        private Context context;

        public ContextIntentLauncher(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void startActivity(Intent intent) {
            // A plain context start returns no result, and no request code is used. Outside an
            // activity (the interceptor's application context) the start needs a task of its own.
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
