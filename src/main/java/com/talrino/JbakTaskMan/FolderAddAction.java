package com.talrino.JbakTaskMan;

import java.util.ArrayList;

final class FolderAddAction extends ItemAction
{
	private CActProcList l;

	FolderAddAction(CActProcList list, DialogHolder data)
	{
		super(data);
		this.l = list;
	}

	@Override
	final void handleAction(int which, DialogHolder d)
	{
		// -1 is the positive button, the same value EnterKeyListener passes.
		if (which == -1)
		{
			QuickLaunchAdapter adapter = l.quickLaunchAdapter;

			String name = d.message;
			ArrayList items = adapter.items;
			CActProcList activity = adapter.activity;
			// The current time in milliseconds becomes the new folder's id, so two folders made in
			// the same millisecond would share one.
			TaskEntry entry = TaskEntry.folderEntry(activity, name,
				TaskEntry.folderIntent(System.currentTimeMillis()));
			items.add(entry);
			adapter.saveItems();
		}
	}
}
