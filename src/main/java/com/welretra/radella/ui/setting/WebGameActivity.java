/*
 * Hosts a web game in a WebFragment under a toolbar titled with the game's name. It takes webGame
 * and canShare from intent extras that ARouter injects. When canShare is true a share menu entry
 * appears; selecting it opens ShareChannelActivity with the game under the "DataKey" extra.
 */
package com.welretra.radella.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.lib.ui.BaseToolbarActivity;
import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.ui.base.WebFragment;
import com.welretra.radella.ui.share.ShareChannelActivity;
import com.silkroadpk.meelan.R;

public class WebGameActivity extends BaseToolbarActivity {

  public WebGame webGame;
  public boolean canShare = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before any use of webGame; the launching intent has to carry a "webGame" extra,
    // since webGame.name and webGame.url are read without a null check.
    ARouter.getInstance().inject(this);

    setContentView(R.layout.activity_user_post_list);
    setupToolbarWithTitle((Toolbar) findViewById(R.id.toolbar), webGame.name);

    // After a recreation the fragment manager restores the fragment under this tag, so the check
    // avoids adding a second copy.
    if (findFragment() == null) {
      WebFragment w = WebFragment.createInstance(webGame.url);
      getSupportFragmentManager().beginTransaction().add(R.id.container, w, WebFragment.class.getSimpleName()).commit();
    }
  }

  private WebFragment findFragment() {
    return (WebFragment) getSupportFragmentManager().findFragmentByTag(WebFragment.class.getSimpleName());
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Without canShare the share menu is never inflated, so the R.id.share branch below cannot be
    // reached.
    if(canShare){
      getMenuInflater().inflate(R.menu.menu_web_game, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.share) {
      shareGame();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void shareGame() {
    Intent intent = new Intent();
    intent.setClass(this, ShareChannelActivity.class);
    // The key must match the "DataKey" extra that ShareChannelActivity reads.
    intent.putExtra("DataKey", webGame);
    startActivity(intent);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }
}
