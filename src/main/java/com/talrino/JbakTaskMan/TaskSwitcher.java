package com.talrino.JbakTaskMan;

import android.content.Intent;

public final class TaskSwitcher {
	
	CActProcList owner = null;
	long lastSwitchTime = 0L;
	boolean pending = false;
	
	public TaskSwitcher(CActProcList p) {
		this.owner = p;
	}
	
	/**
	 * Returns early with the selection cleared when bit 4 of the feature flags is off, so no
	 * switch broadcast is sent.
	 */
	final void switchToTask(int i) {
		if (FlagUtils.isSet(owner.settings.featureFlags, 4) == false) {
			owner.taskAdapter.selectedIndex = -1;
			return;
		}
		
		owner.taskAdapter.selectedIndex = i;
		TaskItem x = (TaskItem) owner.taskAdapter.items.get(i);
		if (x == null) return;
		Intent intent = x.getLaunchIntent();
		// The broadcast always goes out, and carries the launch intent as an extra only when the
		// item has one.
		Intent service = new Intent("com.talrino.JbakTaskMan.SET_SWITCH_TASK");
		if (intent != null)
			service.putExtra("com.talrino.JbakTaskMan.SET_SWITCH_TASK", intent);
		owner.sendBroadcast(service);
	}
	
	/**
	 * True only when the intent names a component in this app's own package; a null intent or
	 * component gives false.
	 */
	final boolean isSamePackage(Intent intent) {
		return (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(owner.getPackageName()));
	}



}
