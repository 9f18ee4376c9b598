/*
 * When confirmed, renames the entry held in the dialog's data to the typed text, clears the app
 * tags and saves the quick-launch list.
 */
package com.talrino.JbakTaskMan;

import android.content.DialogInterface;
final class RenameAction extends ItemAction
{
	private CActProcList activity;

	RenameAction(CActProcList list, DialogHolder data)
	{
		super(data);
		this.activity = list;
	}

	@Override
	final void handleAction(int which, DialogHolder d)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			TaskEntry entry = (TaskEntry) d.data;
			entry.label = d.message;
			activity.taskListManager.clearAppTags(null);
			activity.quickLaunchAdapter.saveItems();
		}
	}
}
