package com.talrino.JbakTaskMan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConfigBroadcastReceiver extends BroadcastReceiver {
	final AccessService service;
	private AccessService accessService;
	
	public ConfigBroadcastReceiver(AccessService owner, AccessService service_) {
		service = owner;
		accessService = service_;
	}

	@Override
	public final void onReceive(Context paramContext, Intent paramIntent) {
		String str = paramIntent.getAction();
		if (str.equals("android.intent.action.REBOOT")
				|| str.equals("android.intent.action.ACTION_SHUTDOWN"))
			;
		if (str.equals("android.intent.action.SCREEN_ON")) 
			accessService
					.onScreenChanged(true);
		else if (str
				.equals("android.intent.action.SCREEN_OFF"))
			accessService.onScreenChanged(false);
		else if (str.equals("com.talrino.JbakTaskMan.BROADCAST_CFG"))
			accessService.handleIntent(paramIntent);
		else if (str.equals("com.talrino.JbakTaskMan.SET_SWITCH_TASK")) {
			if (paramIntent.hasExtra("com.talrino.JbakTaskMan.SET_SWITCH_TASK")) {
				accessService.launchIntent = 
					(Intent) paramIntent.getParcelableExtra("com.talrino.JbakTaskMan.SET_SWITCH_TASK");					
				accessService.launchIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else
				accessService.launchIntent = null;
		}
	}
}
