/*
 * Sizes an activity's window as a dialog relative to the screen: in landscape it spans the width
 * minus a padding dimension on each side and 80% of the height, otherwise 95% of the width and 70%
 * of the height.
 */
package com.sytavik.accountkit.ui.util;

import android.app.Activity;
import android.content.res.Configuration;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.util.DeviceUtils;
import com.sytavik.accountkit.internal.util.ResourceIds;

public class DialogSizer {

  public static void setDialogSize(Activity activity) {
    setDialogSize(activity, activity.getResources().getConfiguration());
  }

  public static void setDialogSize(Activity activity, Configuration config) {
    int screenWidth = DeviceUtils.getScreenWidth(activity);
    int screenHeight = DeviceUtils.getScreenHeight(activity);
    int dialogWidth;
    int dialogHeight;
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      int sidePadding =
          activity.getResources()
              .getDimensionPixelSize(
                  ResourceIds.resolveMargin(
                      activity, R.dimen.mean_accountkit_activity_land_padding));
      dialogWidth =
          screenWidth
              - 2 * sidePadding;
      // Example: a 2000x1000 landscape screen with 40 px padding gives 1920 by 800.
      dialogHeight = (int) (screenHeight - screenHeight * 0.20);
    } else {
      // Example: a 1000x2000 portrait screen gives (int)(1000 - 50.0) = 950 by 1400.
      dialogWidth = (int) (screenWidth - screenWidth * 0.05);
      dialogHeight = (int) (screenHeight - screenHeight * 0.30);
    }
    activity.getWindow().setLayout(dialogWidth, dialogHeight);
  }
}
