/*
 * Shows a share popup for a WebGame passed under "DataKey". onCreate reads the game and schedules
 * showShareDialog 50 ms later. The popup offers a friends row, hides the followers row, and
 * registers a ChatShareLauncher for the game when friends is tapped. The activity lives only as
 * long as the popup: its dismiss callback clears shareDialog and finishes the activity, and any
 * activity result dismisses the popup.
 */
package com.welretra.radella.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.common.DelayedRunner;
import com.welretra.radella.share2.ChatShareLauncher;
import com.welretra.radella.share2.ShareTarget;
import com.welretra.radella.share2.ShareTargets;
import com.welretra.radella.widget.BasePopup;
import com.silkroadpk.meelan.R;

public class ShareChannelActivity extends BaseActivity {
  /**
   * Non-null while a popup exists; it blocks a second popup and lets onActivityResult close the
   * current one.
   */
  BasePopup shareDialog;

  private WebGame webGame;

  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    Intent i = getIntent();
    webGame = i.getParcelableExtra("DataKey");

    DelayedRunner.runDelayed(50, new Runnable() {
      @Override public void run() {
        showShareDialog();
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result coming back, from any request code, closes the popup.
    if (shareDialog != null) shareDialog.dismiss();
  }

  private void showShareDialog() {
    // Guards against building a second popup while one is still held.
    if (shareDialog != null) return;
    shareDialog = new BasePopup(this) {
      @Override protected View createContentView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.post_share_alert, null);
        // Both rows get their icon and label, though only the friends row stays visible.
        bindShareItem(v, R.id.friends_item, R.mipmap.post_share_friends, R.string.share_friends);
        bindShareItem(v, R.id.followers_item, R.mipmap.post_share_followers, R.string.share_followers);

        v.findViewById(R.id.friends_item).setOnClickListener(this::onFriendsClick);
        // The followers row is bound but hidden, so only friends and cancel respond to taps.
        v.findViewById(R.id.followers_item).setVisibility(View.GONE);
        v.findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClick);
        return v;
      }
      private void bindShareItem(View v, int item_id, int drawable_id, int string_id) {
        View itemView = v.findViewById(item_id);
        ImageView icon_imgview = (ImageView) itemView.findViewById(R.id.icon_imgview);
        TextView content_txtview = (TextView) itemView.findViewById(R.id.content_txtview);
        icon_imgview.setImageResource(drawable_id);
        content_txtview.setText(string_id);
      }
      private void onFriendsClick(View v) {
        ShareTarget target = ShareTargets.createGameTarget(webGame);
        // The game is wrapped as a share target, and the launcher for it is handed to this
        // activity as a result callback.
        ShareChannelActivity.this.addResultCallback(ChatShareLauncher.create(target));
      }
      private void onCancelClick(View v) {
        dismiss();
      }
    };
    shareDialog.setDismissCallback(new Runnable() {
      @Override public void run() {
        // Clearing the field before finish leaves no stale popup reference; the activity exists
        // only to host the popup.
        shareDialog = null;
        finish();
      }
    });
    shareDialog.show();
  }
}
