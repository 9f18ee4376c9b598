/*
 * Keeps TaskEntry items in a copy-on-write list and finds the first entry whose component equals a
 * given one, giving null for a null name or no match.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AppEntryList extends CopyOnWriteArrayList<TaskEntry>
{
	final TaskEntry findByComponent(ComponentName component)
	{
		if (component == null)
			return null;
		for (TaskEntry e: this)
		{
			if (component.equals(e.component))
			{
				return e;
			}
		}
		return null;
	}
}
