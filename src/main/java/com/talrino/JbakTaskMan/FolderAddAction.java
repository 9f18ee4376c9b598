/*
 * Adds a new quick-launch folder named from the dialog text when the dialog is confirmed, then
 * saves the list.
 */
package com.talrino.JbakTaskMan;

import android.content.DialogInterface;
import java.util.ArrayList;

final class FolderAddAction extends ItemAction
{
	private CActProcList activity;

	FolderAddAction(CActProcList list, DialogHolder data)
	{
		super(data);
		this.activity = list;
	}

	@Override
	final void handleAction(int which, DialogHolder d)
	{
		// EnterKeyListener passes the same value.
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			QuickLaunchAdapter adapter = activity.quickLaunchAdapter;

			String name = d.message;
			ArrayList items = adapter.items;
			TaskEntry entry = TaskEntry.folderEntry(activity, name,
				TaskEntry.folderIntent(System.currentTimeMillis()));
			items.add(entry);
			adapter.saveItems();
		}
	}
}
