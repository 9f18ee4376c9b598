/*
 * Fills the adapter's item list with application entries. loadItems clears the list and copies in
 * the task list manager's visible apps, while addResolved appends one new entry per resolved
 * activity without clearing.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class AppListLoader extends AppAdapterBase
{
	@Override
	final void loadItems()
	{
		mode = 2;
		items.clear();
		loadFromCache();
	}

	final void addResolved(List<ResolveInfo> resolved)
	{
		for (ResolveInfo info : resolved)
		{
			ComponentName component = new ComponentName(
				info.activityInfo.applicationInfo.packageName,
				info.activityInfo.name);
			TaskEntry item = new TaskEntry(activity, packageManager, component, null, null);
			items.add(item);
		}
	}

	final void loadFromCache()
	{
		CActProcList list = activity;
		// Calls loadApps before reading visibleApps, then appends each visible entry as the same
		// object, not a copy.
		list.taskListManager.loadApps();

		for (TaskEntry entry : list.taskListManager.visibleApps)
		{
			items.add(entry);
		}
	}
}
