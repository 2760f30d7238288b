package com.welretra.radella.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a page in place of the current one: the caller finishes. With clearTask the new page
 * also replaces the rest of the task, which restarts the main screen after an account or
 * language change.
 */
public class ActivityLauncher {

    public static void launch(Activity from, Class<? extends Activity> target, Bundle extras, boolean clearTask) {
        Intent intent = new Intent(from, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        from.startActivity(intent);
        from.finish();
    }
}
