/*
 * Static helpers for app actions: opening an app's system details screen, killing background apps
 * through a reflected ActivityManager method, and looking up methods by reflection.
 * killBackgroundApps walks the current adapter's items and skips packages covered by rules with
 * flag 4. It invokes settings.primaryMethod on each remaining package, then reloads the adapter.
 */
package com.talrino.JbakTaskMan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.Iterator;

public final class TaskUtils {
	public static void openAppDetails(CActProcList activity, String packageName, boolean fromSearch) {
		// Keeps the current screen and marks the return before leaving for settings.
		activity.actionFlags |= CActProcList.EStateKeepView | CActProcList.EStateReturnBack;
		Intent intent = new Intent();
		int apiVersion = Build.VERSION.SDK_INT;
		// API 9 and up use the details settings action with a package URI. Older versions target
		// InstalledAppDetails directly, using the extra key "pkg" on API 8.
		if (apiVersion >= 9) {
			final String SCHEME = "package";
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else {
			final String APP_PKG_NAME = (apiVersion == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
			final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
			final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
			intent.putExtra(APP_PKG_NAME, packageName);
			// NEW_TASK is set only on the older path.
			if (fromSearch)
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
		
		
	}

	public static void killBackgroundApps(CActProcList activity, boolean selected) {
		Iterator<TaskEntry> apps = activity.currentAdapter.items.iterator();
		String pkgName;
		ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		Method method = activity.settings.primaryMethod;

		TaskEntry app;
		// queryByFlags(4) returns only rules that have bit 4, so any rule for the package keeps it
		// alive. For example, rules with 4 and 6 combine to 6.
		RuleList list = activity.dbHelper.queryByFlags(4L);

		while (apps.hasNext()) {
			app = apps.next();
			// With selected true, only checked items (flag 64) are killed.
			if (selected && !FlagUtils.hasFlag(app.flags, 64)) {
				continue;
			}
			pkgName = app.packageName;
			if (pkgName == null)
				continue;
			int flags = 0;
			if (pkgName != null) {
				for (TaskEntry2 item : list) {
					if (item.component == null)
						continue;
					if (pkgName.equals(item.component.getPackageName())) {
						flags |= item.flags;
					}
				}
			}
			// packages with a rule carrying flag 4 are left alive
			if ((flags & 4L) > 0)
				continue;
			try {
				// Invocation failures are ignored, so one failing package does not stop the rest.
				method.invoke(am, app.packageName);
			} catch (Exception e) {
			}

		}
		// Reloads the list after killing.
		activity.currentAdapter.loadItems();
	}

	static Method findMovePackageMethod() {
		Method method = null;

		try {
			Method[] methods = PackageManager.class.getMethods();
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				// Takes the first public method named movePackage, whatever its parameters, or
				// null if there is none.
				if (!"movePackage".equals(m.getName()))
					continue;
				method = m;

				break;
			}

		} catch (Exception e) {
		}

		return method;

	}

	static Method findKillBackgroundMethod() {
		Method method = null;
		// fall back to restartPackage where killBackgroundProcesses is missing
		try {
			final Class pmClass = ActivityManager.class;
			// Both lookups require a single String parameter; if both fail, the result is null.
			method = pmClass.getMethod("killBackgroundProcesses", new Class[] { String.class });

		} catch (Exception e) {
			try {
				method = ActivityManager.class.getMethod("restartPackage", new Class[] { String.class });
			} catch (Exception e1) {

			}
		}
		return method;
	}
	
}
