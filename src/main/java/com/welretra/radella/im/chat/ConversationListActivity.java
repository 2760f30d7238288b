/*
 * Screen that shows a ConversationListFragment in R.id.container, with the fragment's lazyEnabled
 * flag turned off before it is added.
 */
package com.welretra.radella.im.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.welretra.radella.im.R;

public class ConversationListActivity extends LoginAwareActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_conversation_list);
    addConversationListFragment();
  }

  protected void addConversationListFragment() {
    ConversationListFragment fragment = new ConversationListFragment();
    fragment.lazyEnabled = false;
    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
  }

  /**
   * Puts the group name and type into the intent extras. FLAG_ACTIVITY_NEW_TASK allows starting it
   * from a non-activity Context.
   */
  public static void start(Context context, String groupName, int type) {
    Intent intent = new Intent(context, ConversationListActivity.class);
    intent.putExtra("CustomConversationGroupName", groupName);
    intent.putExtra("CustomConversationType", type);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
