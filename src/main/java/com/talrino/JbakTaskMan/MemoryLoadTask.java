/*
 * Background task that totals the memory of each running process and adds it to every TaskEntry
 * whose package runs in that process. The owner's apps are reset first, then each process total is
 * summed into the matching entries. publishProgress then makes onProgressUpdate call
 * owner.setCallback(null) on the UI thread.
 */
package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Debug;

import java.util.Iterator;
import java.util.List;

final class MemoryLoadTask extends AsyncTask {
	private TaskListManager owner;

	MemoryLoadTask(TaskListManager p) {
		this.owner = p;
	}

	private Void loadMemory() {
		try {
			// reset the memory size of every app
			for (TaskEntry app : owner.apps)
				app.memorySize = 0L;

			List processes = owner.activityManager.getRunningAppProcesses();
			int[] pids = new int[processes.size()];

			int i = 0;
			for (Iterator pidIter = processes.iterator(); pidIter.hasNext();) {
				ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) pidIter.next();
				pids[(i++)] = info.pid;
			}
			// Results come back in pid order, so mi[procno] lines up with the second pass over the
			// same process list.
			Debug.MemoryInfo[] mi = owner.activityManager.getProcessMemoryInfo(pids);

			int procno = 0;
			Iterator procIter = processes.iterator();
			PackageManager mgr = owner.activity.getPackageManager();

			Intent ql = AppUtils.launcherIntent();
			ActivityManager.RunningAppProcessInfo appproc;
			TaskEntry[] apps = new TaskEntry[10];
			while (procIter.hasNext()) {
				appproc = (ActivityManager.RunningAppProcessInfo) procIter.next();

				// Sums three kB figures and converts them to bytes: 1000, 2000 and 500 kB give
				// 3,584,000.
				long memory = (0L + mi[procno].getTotalPrivateDirty() + mi[procno].getTotalPss() + mi[procno].getTotalSharedDirty()) * 1024L;
				for (int j = 0; j < appproc.pkgList.length; j++) {
					// findApps fills the 10-slot buffer and returns how many entries it wrote.
					// Each matching app gets the whole process total, so a package that appears in
					// several processes accumulates all of them.
					int appc = owner.findApps(appproc.pkgList[j], mgr, ql, apps);
					for (int k = 0; k < appc; k++) {
						TaskEntry app = apps[k];
						if (app.memorySize < 0L)
							app.memorySize = memory;
						else
							app.memorySize += memory;
					}
				}
				procno++;

			}
			// Skipped when an exception is thrown, so the UI is not notified after a failed pass.
			publishProgress(new Void[0]);
		} catch (Exception ex) {
		}

		return null;

	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return loadMemory();

	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		owner.setCallback(null);
	}

}
