/*
 * Handles item selection for task switching. When settings flag 4 is set, the chosen item is
 * marked selected and its launch intent is broadcast with the SET_SWITCH_TASK action; otherwise
 * the selection is cleared. isTopTask checks whether an intent targets this app's package.
 */
package com.talrino.JbakTaskMan;

import android.content.Intent;

public final class TaskSwitcher {
	
	CActProcList activity = null;
	long lastHomePress = 0L;
	boolean pendingSwitch = false;
	
	public TaskSwitcher(CActProcList p) {
		this.activity = p;
	}
	
	final void switchToTask(int i) {
		if (FlagUtils.hasFlag(activity.settings.flags, 4) == false) {
			activity.currentAdapter.selectedIndex = -1;
			return;
		}
		
		activity.currentAdapter.selectedIndex = i;
		TaskEntry x = activity.currentAdapter.items.get(i);
		if (x == null) return;
		Intent intent = x.getLaunchIntent();
		Intent service = new Intent("com.talrino.JbakTaskMan.SET_SWITCH_TASK");
		// The broadcast goes out even without an intent, just without the extra.
		if (intent != null)
			service.putExtra("com.talrino.JbakTaskMan.SET_SWITCH_TASK", intent);
		activity.sendBroadcast(service);
	}
	
	final boolean isTopTask(Intent intent) {
		return (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName()));
	}



}
