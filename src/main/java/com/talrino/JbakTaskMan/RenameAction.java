package com.talrino.JbakTaskMan;

import android.content.DialogInterface;
import java.util.Iterator;

final class RenameAction extends ItemAction
{
	private CActProcList l;

	RenameAction(CActProcList list, DialogHolder data)
	{
		super(data);
		this.l = list;
	}

	@Override
	final void handleAction(int which, DialogHolder d)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			TaskEntry entry = (TaskEntry) d.data;
			entry.label = d.message;
			// Clears the app tags for all apps so the changed label is seen everywhere.
			l.taskListManager.clearAppTags((Iterator) null);
			l.quickLaunchAdapter.saveItems();
		}
	}
}
