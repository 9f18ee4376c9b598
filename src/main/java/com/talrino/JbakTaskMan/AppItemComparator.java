/*
 * Orders TaskEntry items: entries with flag bit 8 come first, then entries with bit 4, then the
 * rest by label, ignoring case.
 */
package com.talrino.JbakTaskMan;

import java.util.Comparator;

/** filebrowser app comparator */
final class AppItemComparator implements Comparator {
	private FileBrowser owner;

	AppItemComparator(FileBrowser o) {
		owner = o;
	}

	@Override
	public final int compare(Object arg1, Object arg2) {
		TaskEntry i1 = (TaskEntry) arg1;
		TaskEntry i2 = (TaskEntry) arg2;

		// Bit 8 is tested before bit 4, so a bit-8 entry always precedes a bit-4 one.
		return (i1.flags & 8) > 0 && (i2.flags & 8) == 0 ? -1
				: (i1.flags & 8) == 0 && (i2.flags & 8) > 0 ? 1
						: (i1.flags & 4) > 0 && (i2.flags & 4) == 0 ? -1
								: (i1.flags & 4) == 0 && (i2.flags & 4) > 0 ? 1
										: i1.label.compareToIgnoreCase(i2.label);
	}
}
