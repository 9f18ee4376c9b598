/*
 * Ignores both invoke arguments, refreshes the desktop alert through the holder's settings and
 * returns 0.
 */
package com.talrino.JbakTaskMan;

/** refreshes the holder's target when invoked */
final class RefreshCallback extends ActionCallback {
	private TaskHolder holder;

	RefreshCallback(TaskHolder f) {
		super(null, null);
		holder = f;
	}

	@Override
	final int invoke(Object arg, Object param) {
		holder.settings.refreshDesktopAlert();
		return 0;
	}

}
