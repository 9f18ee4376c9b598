/*
 * Saves the rule editor's settings for every entry in its entryList. For each component it
 * rebuilds ed.entries from the spinners and checkboxes, deletes that component's tRules rows and
 * inserts the new ones. Settings are synced once at the end.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.database.sqlite.SQLiteStatement;

import java.util.Iterator;

final class RulesSaveCallback extends ActionCallback {
	private TaskEntryEditor editor;

	RulesSaveCallback(TaskEntryEditor editor, Object activity) {
		super(activity, null);
		this.editor = editor;
	}

	@Override
	final int invoke(Object activity, Object argument) {
		TaskEntryEditor ed = editor;
		CActProcList owner = (CActProcList)activity;
		Iterator<TaskEntry> ai = ed.entryList.iterator();
		LaunchOptions values = null;
		SortSetting ss = null;
		boolean onOff = ed.lightCheck.isChecked();
		// The light options are built once and shared as the handler of every entry's mode-8 rule.
		if (onOff) {
			values = new LaunchOptions();
			values.duration = ed.lightDuration.value;
			values.intensity = ed.lightIntensity.value;
		}
		int type = ed.orientationSpinner.getSelectedItemPosition();
		// Spinner position 0 means no mode-32 rule; any other position is stored as its value.
		if (type > 0) {
			ss = new SortSetting();
			ss.value = type;
		}

		ComponentName comp;
		while (ai.hasNext()) {
			TaskEntry entry = ai.next();
			// Each entry saves only its own rules.
			ed.entries.clear();
			comp = entry.component;
			// Position 1 adds mode 1 and position 2 adds mode 2; other positions add neither, and
			// the never-kill box adds mode 4.
			switch (ed.selectSpinner.getSelectedItemPosition()) {
			case 1:
				ed.addEntry(1L, comp);
				break;
			case 2:
				ed.addEntry(2L, comp);
				break;
			}
			if (ed.neverKillCheck.isChecked())
				ed.addEntry(4L, comp);
			TaskEntry2 rule;
			if (onOff) {
				rule = new TaskEntry2(entry.packageName,
						entry.component.getClassName(),
						8L, null);
				rule.handler = values;
				ed.entries.add(rule);
			}
			if (ss != null) {
				rule = new TaskEntry2(entry.packageName,
						entry.component.getClassName(),
						32L, null);
				rule.handler = ss;
				ed.entries.add(rule);
			}
			DatabaseHelper helper = owner.dbHelper;
			try {
				// Deleting the component's rows first makes the save replace earlier rules rather
				// than add to them.
				helper.db.execSQL("DELETE FROM tRules WHERE name = ? AND pkgName = ?",
						new Object[] { comp.getClassName(), comp.getPackageName() });
				SQLiteStatement statement = helper.db.compileStatement("INSERT INTO tRules VALUES(?,?,?,?)");
				helper.db.beginTransaction();
				for (TaskEntry2 r : ed.entries) {
					statement.bindString(1, r.component.getClassName());
					statement.bindString(2, r.component.getPackageName());
					statement.bindLong(3, r.flags);
					// A rule without handler data is stored with a NULL fourth column.
					byte[] bs = r.handler == null ? null : r.handler.read();
					if (bs == null)
						statement.bindNull(4);
					else
						statement.bindBlob(4, bs);
					statement.executeInsert();
				}
				statement.close();
				helper.db.setTransactionSuccessful();
				helper.db.endTransaction();
			} catch (Exception e1) {
				FlagUtils.logException(e1);
			}
		}
		owner.settings.syncSettings(false);
		return 0;
	}
}
