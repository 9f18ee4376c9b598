/*
 * Orders TaskEntry objects by modification time for option 2, by system first and then internal
 * before sd-card for option 1, and by label for other options. The label breaks ties.
 */
package com.talrino.JbakTaskMan;

import java.util.Comparator;

final class TaskComparator implements Comparator {

	private int sortOption;
	private boolean descending;

	public TaskComparator(int sortRule, boolean direction) {
		sortOption = sortRule;
		descending = direction;
	}

	@Override
	public final int compare(Object a, Object b) {
		int retVal = 0;

		TaskEntry app1 = (TaskEntry) a;
		TaskEntry app2 = (TaskEntry) b;

		int sortOption_ = sortOption;
		if (sortOption_ == 2) {
			// sort by last modified time
			long time1 = app1.lastModified;
			long time2 = app2.lastModified;
			if (time1 < time2) retVal = -1;
			else if (time2 < time1) retVal = 1;
		} else if (sortOption_ == 1) {
			// deal with flags
			boolean sys1 = FlagUtils.hasFlag(app1.flags, 256);
			boolean sys2 = FlagUtils.hasFlag(app2.flags, 256);
			if (sys1 && !sys2) retVal = -1;
			else if (sys2 && !sys1) retVal = 1;
			// deal sd-card apps - after the internal memory apps
			else {
				boolean sd1 = FlagUtils.hasFlag(app1.flags, 1);
				boolean sd2 = FlagUtils.hasFlag(app2.flags, 1);
				if (sd1 && !sd2) retVal = 1;
				else if (sd2 && !sd1) retVal = -1;
			}
		}

		// by label
		if (descending || retVal == 0) {
			if (retVal == 0) retVal = app1.label.compareToIgnoreCase(app2.label);
			if (descending || retVal == 0 || sortOption != 0) {
			} else retVal = 0 - retVal;
		} else retVal = 0 - retVal;

		return retVal;
	}
}
