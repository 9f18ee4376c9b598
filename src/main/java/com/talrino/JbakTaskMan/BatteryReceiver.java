/*
 * Receives battery broadcasts, stores the charge as a percentage on a CommonButton and asks it to
 * redraw.
 */
package com.talrino.JbakTaskMan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver
{
	private CommonButton button;

	BatteryReceiver(CommonButton b)
	{
		this.button = b;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// For example, level 45 of scale 50 gives 90; integer division truncates.
		button.batteryLevel = (level * 100) / scale;
		button.invalidate();
	}
}
