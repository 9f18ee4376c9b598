/*
 * Fills the adapter with recent tasks, asking the system for twice the limit of 10, that is 20.
 * Tasks without a base intent and tasks from this app are skipped. The rest become TaskEntry
 * items, and nulls returned by fromComponent are dropped.
 */
package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public final class RecentTasksAdapter extends AppAdapterBase {
	int limit;
	
	public RecentTasksAdapter(Context activity) {
		super(activity);
	}
	
	@Override
	final void loadItems() {
		CActProcList ap = activity;
		// Clearing first makes each load replace the list instead of appending to it.
		items.clear();
		
		this.limit = 10;
		String myPackage = activity.getPackageName();
		
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(this.limit * 2, 0);
		for (int i = 0; i < recentTasks.size(); i++) {
			ActivityManager.RecentTaskInfo x = recentTasks.get(i);
			if (x.baseIntent == null)
				continue;
			ComponentName c = x.baseIntent.getComponent();
			if (c.getPackageName().contentEquals(myPackage))
				continue;
			TaskEntry y = TaskEntry.fromComponent(ap, packageManager, c, x.baseIntent);
			if (y != null)
				items.add(y);
		}
		
		
		this.notifyDataSetChanged();
		
	}
	

}
