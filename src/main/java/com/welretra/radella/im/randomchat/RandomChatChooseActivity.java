/*
 * Hosts the random-chat choose screen. It inflates the layout and puts a RandomChatChooseFragment
 * into the container. The fragment's match precondition always reports ready, and the static start
 * method launches the screen from any context.
 */
package com.welretra.radella.im.randomchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.welretra.radella.im.R;

public class RandomChatChooseActivity extends LoginAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(false);
        setContentView(R.layout.im_activity_random_choose);

        RandomChatChooseFragment fragment = RandomChatChooseFragment.newInstance(true);
        // Because this precondition returns true unconditionally, matching started from this
        // activity is never held back by it.
        fragment.setMatchPrecondition(new RandomChatChooseFragment.MatchPrecondition() {
            @Override
            public boolean isReadyToMatch() {
                return true;
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RandomChatChooseActivity.class);
        // NEW_TASK lets callers holding a non-activity context, such as the application, start
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
