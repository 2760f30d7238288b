package com.welretra.radella.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Moves from one activity to the next: the target opens with the given extras and the current
 * activity closes. With clearTask the target starts a fresh task, so every other activity of the
 * old task closes as well.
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
