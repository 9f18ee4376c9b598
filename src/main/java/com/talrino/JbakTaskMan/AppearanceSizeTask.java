/*
 * Applies a size chosen in the appearance dialog. target carries the new value as an Integer, and
 * argument is the IntEditor that changed; its id picks icon size or font size.
 */
package com.talrino.JbakTaskMan;

import android.graphics.Point;

final class AppearanceSizeTask extends ActionCallback {
    private SettingsController settings;
    
    AppearanceSizeTask(SettingsController settings){
        super(null, null);
        this.settings = settings;
    }
    
    @Override
    final int invoke(Object target, Object argument){
      IntEditor s = (IntEditor)argument;
      int value = ((Integer)target).intValue();
      if (s.getId() == R.id.set_appearanceIconSz){
          settings.iconSize = value;
      } else {
          settings.fontSize = value;
      }
      CActProcList activity = settings.activity;
      // Settings are synced, app tags cleared and the item style rebuilt before itemSize is read,
      // so both grids get column widths from the new size.
      activity.settings.syncSettings(false);
      activity.taskListManager.clearAppTags(null);
      activity.itemStyle.init(activity);
      Point dim = activity.itemStyle.itemSize;
      activity.quickLaunchGrid.setColumnWidth(dim.x);
      activity.taskGrid.setColumnWidth(dim.x);
      activity.setContentView(activity.curView);
      // The stored dialog is shown again after setContentView replaces the screen.
      settings.dialog.show();
      return 0;
  }
}
