/*
 * Holds the widgets of a task-entry editing view along with an app entry list and a rule list.
 * addEntry turns a component into a TaskEntry2 carrying the given flags and appends it to the
 * rules.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

public final class TaskEntryEditor
{
	View rootView;
	CheckBox lightCheck;
	Spinner selectSpinner;
	Spinner orientationSpinner;
	CheckBox neverKillCheck;
	IntEditor lightDuration;
	IntEditor lightIntensity;
	AppEntryList entryList = new AppEntryList();
	RuleList entries;

	/**
	 * entries starts null and must be assigned before this is called; the component's package and
	 * class names are copied into the new entry.
	 */
	final void addEntry(long flags, ComponentName app)
	{
		TaskEntry2 entry = new TaskEntry2(app.getPackageName(), app.getClassName(), flags, null);
		entries.add(entry);
	}
}
