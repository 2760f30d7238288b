/*
 * Hosts ChatGroupNotificationFragment under a toolbar titled for group notifications. The fragment
 * is found by its class-name tag, so an activity recreated with a restored fragment refreshes that
 * instance instead of adding a second one.
 */
package com.welretra.radella.ui.chat;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.welretra.radella.ui.base.ToolbarActivity;
import com.silkroadpk.meelan.R;

public class ChatGroupNotificationActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post_list);
        setupToolbarWithTitle((Toolbar) findViewById(R.id.toolbar), getString(R.string.title_chat_group_notification));

        ChatGroupNotificationFragment fragment =
                (ChatGroupNotificationFragment) getSupportFragmentManager().findFragmentByTag(ChatGroupNotificationFragment.class.getSimpleName());

        if(fragment == null) {
            fragment = new ChatGroupNotificationFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, ChatGroupNotificationFragment.class.getSimpleName())
                    .commit();
        }else{
            // Reached only when the fragment already existed, such as after recreation.
            fragment.onRefresh();
        }
    }
}
