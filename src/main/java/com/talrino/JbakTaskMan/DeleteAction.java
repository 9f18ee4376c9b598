/*
 * Deletes the quick-launch item at the activity's taskIndex once the dialog is confirmed, then
 * saves the list.
 */
package com.talrino.JbakTaskMan;

import android.content.DialogInterface;

final class DeleteAction extends ItemAction
{
	private CActProcList activity;

	DeleteAction(CActProcList list, DialogHolder data)
	{
		super(data);
		this.activity = list;
	}

	@Override
	final void handleAction(int which, DialogHolder d)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			QuickLaunchAdapter adapter = activity.quickLaunchAdapter;
			int item = activity.taskIndex;

			TaskEntry entry = (TaskEntry) adapter.getItem(item);
			// Entries with bit 8 are never removed, and entries with bit 4 have their folder
			// deleted first. toSourceIndex maps the view position to the backing list.
			if ((entry.flags & 8) <= 0)
			{
				if ((entry.flags & 4) > 0)
					adapter.deleteFolder(entry.getFolderId());
				adapter.items.remove(adapter.toSourceIndex(item));
				adapter.saveItems();
			}
		}
	}
}
