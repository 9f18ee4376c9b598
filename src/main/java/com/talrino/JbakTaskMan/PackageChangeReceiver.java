/*
 * Updates bit 0x1 on the monitor's entries for each package named in the broadcast's
 * changed-package list. For each package it reads the installed info, collects the matching
 * entries through findApps, then sets bit 1 when the app is on external storage and clears it
 * otherwise.
 */
package com.talrino.JbakTaskMan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

final class PackageChangeReceiver extends BroadcastReceiver {

	private TaskListManager monitor;
	
	PackageChangeReceiver(TaskListManager monitor){
		this.monitor = monitor;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent){
		String packageNames[] = 
			intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
		PackageManager pm = monitor.activity.getPackageManager();
		// The buffer is reused for every package. Only the first num slots are read, so slots
		// filled by an earlier package are ignored.
		TaskEntry buffer[] = new TaskEntry[20];
		for (int i = 0; i < packageNames.length; i++){
			String name = packageNames[i];
			// A package that cannot be looked up, or any other exception, skips only that package;
			// the loop goes on.
			try{
				PackageInfo packageInfo = pm.getPackageInfo(name, 0);
				if (packageInfo.applicationInfo != null){
					int num = monitor.findApps(name, pm, null, buffer);
					boolean onExternalStorage = FlagUtils.hasFlag(
							packageInfo.applicationInfo.flags, 
							ApplicationInfo.FLAG_EXTERNAL_STORAGE);
					for (int k = 0; k < num; k++){
						TaskEntry task = buffer[k];
						if (onExternalStorage){
							task.flags |= 1;
						} else {
							task.flags = FlagUtils.clearFlag(task.flags, 1);
						}
					}
				}
			} catch (Exception ex){
			}
		}
	}
}
