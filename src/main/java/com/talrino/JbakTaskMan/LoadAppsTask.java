package com.talrino.JbakTaskMan;

import android.os.AsyncTask;

/** loads all application info in background */
final class LoadAppsTask extends AsyncTask {
	private TaskListManager appManager;
	
	LoadAppsTask(TaskListManager m){
		appManager = m;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Runs off the UI thread; the result is always null.
		return 
				loadAppsInBackground();
	}

	private Void loadAppsInBackground() {
		try {
			appManager.loadApps();
		} catch (Exception e) {
			FlagUtils.logException(e);
		}
		// Published either way, so the loading flag clears and the waiting callback runs.
		publishProgress(new Void[0]);
		return null;
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// Runs on the UI thread: clears loading flag 4, then runs the waiting callback once and
		// drops it.
		appManager.stateFlags = FlagUtils.clearFlag(appManager.stateFlags, 4);
		if (appManager.loadCallback != null) {
			appManager.loadCallback.execute();
			appManager.loadCallback = null;
		}
	}
}
