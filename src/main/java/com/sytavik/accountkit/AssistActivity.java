/*
 * Relays one launch to a ResultHandler passed in through a static slot. setInvoker stores the
 * handler, onCreate takes it, clears the slot and calls launch, and onActivityResult finishes once
 * the handler reports the result as handled.
 */
package com.sytavik.accountkit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.sytavik.accountkit.result.ResultHandler;

public class AssistActivity extends AppCompatActivity {

    private static ResultHandler sInvoker;

    private ResultHandler invoker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ResultHandler invoker = sInvoker;
        if (invoker == null) {
            finish();
            return;
        }

        this.invoker = invoker;
        // Clearing the slot ties each handler to one instance, so starting again without a new
        // setInvoker finishes at once.
        sInvoker = null;
        invoker.launch(this);

        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (invoker.handleResult(this, requestCode, resultCode, data)) {
            finish();
        }
    }

    public static void setInvoker(final ResultHandler invoker) {
        AssistActivity.sInvoker = invoker;
    }
}
