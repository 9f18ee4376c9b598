/*
 * Rebuilds the app's state on the UI thread after a media change. It empties both app lists, opens
 * a new database helper, resyncs settings and item style, and rebuilds the layout. It then returns
 * to the main view and refreshes the panels before reloading apps. visibleApps stays null between
 * those steps, and PackageEventReceiver checks for that before touching it.
 */
package com.talrino.JbakTaskMan;

import android.text.format.DateFormat;
import android.util.Log;

final class ReloadRunnable implements Runnable {
    private TaskListManager monitor;
    
    ReloadRunnable(TaskListManager monitor){
        this.monitor = monitor;
    }
    
    public final void run(){
        Log.w("Jbtm", "runnable " + 
        		DateFormat.format("hh:mm:ss", System.currentTimeMillis()).toString());
        // The list is emptied before the reference is dropped, so any other holder of the same
        // list also sees it empty.
        monitor.visibleApps.clear();
        monitor.visibleApps = null;
        monitor.apps.clear();
        monitor.activity.dbHelper = new DatabaseHelper(monitor.activity);
        monitor.activity.settings.syncSettings(true);
        monitor.activity.itemStyle.init(monitor.activity);
        monitor.activity.buildLayout(true);
        monitor.activity.pushView(CActProcList.MainView, monitor.activity.curView);
        monitor.activity.updateAdapter(false);
        monitor.activity.quickLaunchAdapter.openFolder(monitor.activity.quickLaunchAdapter.parentRowId);
        monitor.loadApps();
        monitor.activity.curView.invalidate();
    }
}
