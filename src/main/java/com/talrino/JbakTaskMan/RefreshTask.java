package com.talrino.JbakTaskMan;

import java.util.TimerTask;

/**
 * Timer task that launches the configured home click action.
 */
final class RefreshTask extends TimerTask
{
	private TaskSwitcher switcher;
	RefreshTask(TaskSwitcher owner)
	{
		switcher = owner;
	}
	
	@Override
	public final void run()
	{
		// Runs on the timer thread, not the UI thread.
		TaskEntry.launch(switcher.activity, switcher.activity.settings.homeIntent);
	}
}
