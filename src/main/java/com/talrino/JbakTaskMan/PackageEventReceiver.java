/*
 * Keeps the monitor's app lists in step with package installs and removals. It drops every entry
 * of the affected package from the visible and full lists. When the package was added, or removed
 * only to be replaced, it finds the package's launcher entries again and appends them. Afterwards
 * it reopens the current quick-launch folder and refreshes the adapter so the panels show the
 * change.
 */
package com.talrino.JbakTaskMan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

final class PackageEventReceiver extends BroadcastReceiver {
    private TaskListManager monitor;
    
    PackageEventReceiver(TaskListManager monitor){
        this.monitor = monitor;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
            Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
            if (intent != null){
                String action = intent.getAction();
                // Ends true for an install and for a removal that is part of a replacement, and
                // false for a plain removal.
                boolean addedNew = true;
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)){
                    addedNew = true;
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)){
                	// При переустановке приложения удаление приходит с
                	// extra параметром EXTRA_REPLACING, в этом случае
                	// записи приложения добавляются в список заново
                	addedNew = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                } else {
                	addedNew = false;
                }
                // The data string has the form "package:name". The prefix is stripped so it
                // compares with TaskEntry.packageName, e.g. "package:com.example.app" becomes
                // "com.example.app".
                String packageName = intent.getDataString();
                if (packageName != null){ 
                    if (packageName.startsWith("package:")){
                        packageName = packageName.substring("package:".length());
                    }
                    if (monitor.visibleApps != null){
                        ArrayList<TaskEntry> visibleApps = monitor.visibleApps;
                        // Walking backward keeps indexes valid while entries are removed.
                        for (int i = visibleApps.size() - 1; i >= 0; i--){
                            TaskEntry task = visibleApps.get(i);
                            if (packageName.equals(task.packageName)) visibleApps.remove(i);
                        }
                    }
                    if (monitor.visibleApps != null){
                        AppEntryList allApps = monitor.apps;
                        for (int i = allApps.size() - 1; i >= 0; i--){
                           TaskEntry task = allApps.get(i);
                           if (packageName.equals(task.packageName)) allApps.remove(i);
                        }
                    }
                    if (monitor.activity.curViewType == CActProcList.ApplicationsView){
                        // The app panel reloads only while it is shown.
                        monitor.activity.appListController.adapter.loadItems();
                    }
                    if (addedNew){
                        int num = 0;
                        // Up to ten launcher entries of the package are collected.
                        TaskEntry list[] = new TaskEntry[10];
                        num = monitor.findApps(packageName, 
                        		monitor.activity.getPackageManager(), 
                        		AppUtils.launcherIntent(), list);
                        // While visibleApps is null, the found entries are not stored.
                        if (monitor.visibleApps != null){
                            for (int i = 0; i < num; i++){
                                monitor.visibleApps.add(list[i]);
                            }
                            // New entries are appended at the end, so the list is sorted again in
                            // the configured order.
                            monitor.sortApps(monitor.activity.settings.appSort);
                        }
                    }
                }
            }
            // Runs for both actions, even when the broadcast carried no package name.
            monitor.activity.quickLaunchAdapter.openFolder(
            	monitor.activity.quickLaunchAdapter.parentRowId);
            monitor.activity.updateAdapter(false);
        }
    }
}
