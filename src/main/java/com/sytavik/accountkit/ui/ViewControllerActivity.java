/*
 * Activity that hosts a ViewControllerManager and forwards framework events to it: back presses,
 * activity results, and pause and resume of the top controller. Subclasses must call
 * setupViewControllerManager before any back press or result arrives, since those two paths use
 * the manager directly.
 */
package com.sytavik.accountkit.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

public class ViewControllerActivity extends BaseResultActivity {

    protected ViewControllerManager vcm;
    private int resumeCount = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onBackPressed() {
        if (!vcm.handleBack()) {
            // The default back behaviour runs only when popping left the manager with no
            // controller to show.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        vcm.dispatchActivityResult(requestCode, resultCode, data);
    }

    protected final void setupViewControllerManager(ViewControllerManager manager) {
        this.vcm = manager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;
        // The first resume follows creation, where pushView already showed the top controller with
        // firstTime true, so resuming then would show it twice.
        if (resumeCount != 1) {  //do not resume top vc for the first time
            onViewControllerResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onViewControllerPause();
    }

    private void onViewControllerResume() {
        if (vcm != null) {
            vcm.resumeTop(null);
        }
    }

    private void onViewControllerPause() {
        if (vcm != null) {
            vcm.pauseTop();
        }
    }
}
