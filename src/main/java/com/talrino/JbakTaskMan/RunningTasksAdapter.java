/*
 * Lists up to 100 running tasks by their base activity, putting this app's own task last. It then
 * registers a RunningTaskRefresher with the task list manager.
 */
package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Running task data manager */
public final class RunningTasksAdapter extends 
				AppAdapterBase {
	public RunningTasksAdapter(Context context,
			int initialMode) {
		super(context, initialMode);
	}

	@Override
	final void loadItems() {
		List<ActivityManager.RunningTaskInfo> as;
		TaskEntry aie = null;
        items.clear();
        TaskEntry ai = null;
        // A mode of 0 is replaced with 13.
        if (mode == 0)
        	mode = 13;
        ActivityManager am = (ActivityManager)
        		activity.getSystemService(Context.ACTIVITY_SERVICE);
		as = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo r:as) {
        	// Tasks with no running activities or no base activity are skipped.
        	if (r.numRunning == 0 || r.baseActivity == null)
        		continue;
			ai = TaskEntry.fromComponent(activity, packageManager, 
					r.baseActivity, null);		
        	if (ai != null) {
        		if (ai.packageName.equals(activity.getPackageName()))
        			aie = ai;
        		else 
        			items.add(ai);
        	}
        }
        if (aie != null)
        	items.add(aie);
		notifyDataSetChanged();
		// setCallback keeps a callback that is already pending, so this one is dropped in that
		// case.
		activity.taskListManager.setCallback(new RunningTaskRefresher(this, this));
	}

}
