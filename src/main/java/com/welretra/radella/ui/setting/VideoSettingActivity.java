/*
 * Shows a settings screen with a spacer and one switch row, in a RecyclerView backed by a
 * MultiTypeAdapter. The row controls whether to alert when a video plays off Wi-Fi. A change on
 * the row opens a single-choice dialog. Confirming the dialog writes the choice with setState,
 * rebuilds the row subtitle from getWifiSummary and redraws the list. The setting object is
 * written to storage only by save in onPause.
 */
package com.welretra.radella.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.setting.UserLocalSetting;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.action.DebugSectionBinder;
import com.welretra.radella.ui.widget.action.SettingItem;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSettingActivity extends ToolbarActivity {

  private MultiTypeAdapter adapter;

  private UserLocalSetting videoSettings;

  /**
   * Carries the dialog selection from the single-choice listener to the confirm button; 0 is the
   * first label and 1 the second.
   */
  private int choiceIndex = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_setting);
    setTitle(R.string.setting_video);
    setupToolbar((Toolbar) findViewById(R.id.toolbar));

    // Must be loaded before createWifiItem below, because getWifiSummary reads it to build the
    // subtitle.
    videoSettings = SessionManager.fromContext(this).getUserDb();

    List<Object> list = new ArrayList<>();
    list.add(createSpacer());
    list.add(createWifiItem());

    adapter = new MultiTypeAdapter();
    adapter.addDelegate(new DebugSectionBinder());
    adapter.addDelegate(new SettingSpacerDelegate());
    adapter.setHasStableIds(true);

    adapter.setItems(list);

    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    recyclerView.addItemDecoration(createDivider());
    recyclerView.setAdapter(adapter);
  }

  @Override protected void onPause() {
    super.onPause();
    // Runs on every pause, whether or not the dialog changed anything, so confirmed choices reach
    // storage before the screen goes away.
    videoSettings.save();
  }

  private SettingSpacerDelegate.SpaceItem createSpacer() {
    // Same values as SettingSpacerDelegate.defaultSpacer: 10 dp and transparent.
    return new SettingSpacerDelegate.SpaceItem(10, 0);
  }

  private DividerItemDecoration createDivider() {
    return new DividerItemDecoration(this, R.drawable.list_divider);
  }

  private SettingItem createWifiItem() {
    SettingItem item = SettingItem.SettingItemFactory.createItem(this, R.string.alert_on_non_wifi_video_play, this::onWifiItemChanged);
    item.switchVisible = true;
    item.subtitle = getWifiSummary();
    return item;
  }

  private void onWifiItemChanged(SettingItem item) {

    showWifiChoiceDialog(item);

  }

  private String getWifiSummary() {
    // mode 2 shows no summary
    if (videoSettings.getMode() == 2) return "";

    // State 0 maps to the "only once" text and any other state to "every time", the same order as
    // getChoiceLabels, so a dialog index equals the state it sets.
    if (videoSettings.getState() == 0) {
      return getString(R.string.alert_only_once);
    }
    return getString(R.string.alert_everytime);
  }

  private void showWifiChoiceDialog(final SettingItem item) {

    // Any nonzero state becomes index 1, so the preselected position is always valid for the two
    // labels.
    int choice = (videoSettings.getState() == 0 ? 0 : 1);
    // Resetting here keeps a selection tapped in an earlier, cancelled dialog from leaking into
    // this one.
    choiceIndex = choice;
    new AlertDialog.Builder(VideoSettingActivity.this).setTitle(R.string.alert_on_non_wifi_video_play)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // The value is read at confirm time, so the last tapped choice wins; closing the
            // dialog without confirming leaves the setting unchanged.
            int selected = choiceIndex;
            videoSettings.setState(selected == 0 ? 0 : 1);

            // The item is changed in place, so the whole-list refresh below redraws it with the
            // new subtitle.
            item.subtitle = getWifiSummary();
            adapter.notifyDataSetChanged();
          }
        })
        .setSingleChoiceItems(getChoiceLabels(), choice, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // which is the tapped position in the labels array, 0 or 1.
            choiceIndex = which;
          }
        })
        .create()
        .show();
  }

  private String[] getChoiceLabels() {
    return new String[] {
        getString(R.string.alert_only_once),
        getString(R.string.alert_everytime)
    };
  }
}
