/*
 * Receives screen on and off plus two app-specific broadcasts, registering itself on one
 * AccessService and forwarding events to another. Screen changes go to onScreenChanged, and the
 * config broadcast goes to handleIntent. The switch-task broadcast sets or clears the service's
 * start intent.
 */
package com.talrino.JbakTaskMan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class ConfigBroadcastReceiver extends BroadcastReceiver {
	final AccessService service;
	private AccessService accessService;
	
	public ConfigBroadcastReceiver(AccessService owner, AccessService service_) {
		service = owner;
		accessService = service_;
	}

	/**
	 * Must run before Remove; unregistering a receiver that is not registered throws.
	 */
	final void RegisterONOFF() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("com.talrino.JbakTaskMan.BROADCAST_CFG");
		filter.addAction("com.talrino.JbakTaskMan.SET_SWITCH_TASK");
		service.registerReceiver(this, filter);
	}

	final void Remove() {
		service.unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_ON)) 
			accessService
					.onScreenChanged(true);
		else if (action
				.equals(Intent.ACTION_SCREEN_OFF))
			accessService.onScreenChanged(false);
		else if (action.equals("com.talrino.JbakTaskMan.BROADCAST_CFG"))
			accessService.handleIntent(intent);
		else if (action.equals("com.talrino.JbakTaskMan.SET_SWITCH_TASK")) {
			// A present extra is stored with NEW_TASK and CLEAR_TASK added; the same broadcast
			// without the extra sets the start intent to null.
			if (intent.hasExtra("com.talrino.JbakTaskMan.SET_SWITCH_TASK")) {
				accessService.m_onStartIntent = 
					intent.getParcelableExtra("com.talrino.JbakTaskMan.SET_SWITCH_TASK");					
				accessService.m_onStartIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else
				accessService.m_onStartIntent = null;
		}
	}
}
