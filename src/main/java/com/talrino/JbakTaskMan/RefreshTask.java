/*
 * Timer task that, on its one run on the timer's thread, launches the intent set for a home tap
 * and then cancels its timer.
 */
package com.talrino.JbakTaskMan;

import java.util.Timer;
import java.util.TimerTask;

final class RefreshTask extends TimerTask
{
	private TaskSwitcher switcher;
	private Timer timer;
	RefreshTask(TaskSwitcher owner, Timer timer)
	{
		switcher = owner;
		this.timer = timer;
	}
	
	@Override
	public final void run()
	{
		TaskEntry.launch(switcher.activity, switcher.activity.settings.homeIntent);
		// One run per timer: its thread ends here.
		timer.cancel();
	}
}
