package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the list of known applications and watches for package, media and
 * screen changes
 */
public final class TaskListManager {
	Runnable pendingRunnable;

	CActProcList activity;
	ActivityManager activityManager;
	/**
	 * Bit 4 marks an application load in progress; LoadAppsTask clears it.
	 */
	int stateFlags = 0;
	AppEntryList apps = new AppEntryList();
	ArrayList<TaskEntry> visibleApps = null;
	private BroadcastReceiver mediaReceiver;
	private BroadcastReceiver packageReceiver;
	private BroadcastReceiver screenReceiver;
	private BroadcastReceiver externalReceiver;

	/**
	 * Run once after loadApps finishes, then dropped.
	 */
	ActionCallback loadCallback;

	/**
	 * Creates the manager and registers its broadcast receivers
	 * 
	 * @param owner
	 *            the activity used as context
	 */
	public TaskListManager(final CActProcList owner) {
		activity = owner;

		mediaReceiver = new MediaScanReceiver(this);

		packageReceiver = new PackageEventReceiver(this);
		screenReceiver = new ScreenEventReceiver(this);
		externalReceiver = new PackageChangeReceiver(this);

		IntentFilter eFilter = new IntentFilter();
		eFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media broadcasts carry a file: URI, so without this scheme the filter would match none
		// of them.
		mediaFilter.addDataScheme("file");

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI; without this scheme the filter would not match
		// them.
		intentFilter.addDataScheme("package");
		
		IntentFilter confFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		confFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

		activity.registerReceiver(mediaReceiver, mediaFilter);
		activity.registerReceiver(screenReceiver, confFilter);
		activity.registerReceiver(packageReceiver, intentFilter);
		activity.registerReceiver(externalReceiver, eFilter);

		activityManager = (ActivityManager) owner
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Unregisters the receivers that the constructor registered
	 */
	final void unregisterReceivers() {
		// Call once; each receiver was registered once in the constructor, and a second unregister
		// throws.
		activity.unregisterReceiver(mediaReceiver);
		activity.unregisterReceiver(screenReceiver);
		activity.unregisterReceiver(packageReceiver);
		activity.unregisterReceiver(externalReceiver);
	}

	/**
	 * searches for applications of the package in the loaded list
	 * 
	 * @param pkgName
	 *            the base package name of application
	 * @param pkg
	 *            the PackageManager instance used when nothing is found in
	 *            the loaded list
	 * @param launch
	 *            the launch intent to resolve the package with. if launch is
	 *            null then only the loaded list is searched
	 * @param appsToHold
	 *            receives the found entries, may be null
	 * @return the number of found entries
	 */
	final int findApps(String pkgName, PackageManager pkg, Intent launch,
			TaskEntry[] appsToHold) {
		int count = 0;
		// appsToHold must have room for every matching entry in the list.
		for (TaskEntry entr : apps) {
			if (entr.packageName.equals(pkgName)) {
				if (appsToHold != null)
					appsToHold[count] = entr;
				count++;
			}
		}
		// The package manager is asked only when the list had no match and a launch intent was
		// given.
		if (count <= 0 && launch != null) {
			if (launch == null)
				launch = AppUtils.launcherIntent();
			// setPackage changes the caller's intent.
			launch.setPackage(pkgName);

			List<ResolveInfo> ris = pkg.queryIntentActivities(launch, 0);
			ComponentName comp = null;
			// Only the first resolved activity is used.
			if (ris.size() != 0) {
				ResolveInfo ri = ris.get(0);
				comp = new ComponentName(
						ri.activityInfo.packageName,
						ri.activityInfo.name);
			}
			TaskEntry ai = comp == null ? null : AppUtils.loadEntry(pkg,
					comp);
			if (ai != null) {
				// The resolved entry is added to apps, so the next lookup finds it in the list.
				addApp(ai);
				if (appsToHold != null)
					appsToHold[count] = ai;
				count++;
			}
		}
		return count;
	}

	/**
	 * searches for application in apps with the exact componentname
	 * 
	 * @param comp
	 *            the component name of the application
	 * @return the task entry with the specified component name
	 */
	final TaskEntry findApp(final ComponentName comp) {
		if (comp == null)
			return null;

		TaskEntry ai = apps.findByComponent(comp);
		// A found entry loses flag 64.
		if (ai != null)
			ai.flags = FlagUtils.clearFlag(ai.flags, 64);
		return ai;
	}

	/**
	 * Loads all launcher applications into the visible list
	 */
	final void loadApps() {
		// Loads only once; later calls do nothing while visibleApps is set.
		if (visibleApps == null) {
			visibleApps = new ArrayList<>();
			PackageManager pkg = activity.getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> inf = pkg.queryIntentActivities(mainIntent, 0);
			for (ResolveInfo ri:inf) {
				ComponentName comp = new ComponentName(
						ri.activityInfo.applicationInfo.packageName,
						ri.activityInfo.name);
				// Existing entries are reused, so apps and visibleApps share the same objects.
				TaskEntry ta = apps.findByComponent(comp);
				if (ta != null) {
					visibleApps.add(ta);
				} else{
					ta = AppUtils.loadEntry(pkg,comp);
					apps.add(ta);
					visibleApps.add(ta);
				}
			}
			clearAppTags(activity.quickLaunchAdapter.items.iterator());
			
			return;
		}
	}

	/**
	 * sorts the visible application list with specified mode
	 * 
	 * @param type
	 *            the sort type, negative for reverse order
	 */
	final void sortApps(final int type) {
		int case_ = type;
		boolean order = true;
		// For example -3 sorts by type 3 in reverse order.
		if (case_ < 0) {
			order = false;
			case_ = 0 - case_;
		}
		Collections.sort(visibleApps, new TaskComparator(case_, order));
	}

	/**
	 * Inserts the new entry to application list
	 * 
	 * @param entry
	 */
	final void addApp(final TaskEntry entry) {
		// Entries without a component are ignored.
		if (entry.component == null)
			return;
		if (entry.packageName == null)
			entry.packageName = entry.component.getPackageName();
		apps.add(entry);
	}

	private ActionCallback currentCallback = null;

	/**
	 * Null runs and clears the pending callback; a non-null one is taken only when none is
	 * pending, and then starts a MemoryLoadTask. Otherwise it is dropped.
	 */
	final void setCallback(ActionCallback call) {
		if (call == null) {
			if (currentCallback != null)
				currentCallback.execute();
			currentCallback = null;
		} else if (currentCallback == null) {
			currentCallback = call;
			
			(new MemoryLoadTask(this))
				.execute();
		}
	}
	
	final void clearAppTags(Iterator<TaskEntry> appListOrMenu){
		// without an iterator all loaded apps and the main list are cleared
		if (appListOrMenu == null) {
			clearAppTags(apps.iterator());
			appListOrMenu = activity.quickLaunchAdapter.items.iterator();
		}
		
		while (appListOrMenu.hasNext())
			appListOrMenu.next().labelMeasure = null;
	}
}
