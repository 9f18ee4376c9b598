/*
 * Holds one rule row: a component, its flag word and, for flag values 8 and 32, a handler filled
 * from the stored blob.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;

public final class TaskEntry2 {

	ComponentName component;
	long flags;
	ByteStore handler;

	TaskEntry2() {

	}

	TaskEntry2(String pkgName, String className, long flgs, byte[] data) {
		component = new ComponentName(pkgName, className);
		flags = flgs;

		// Without data, the handler stays null.
		if (data == null) return;
		// These are exact value checks, not bit tests: 8 picks LaunchOptions and 32 picks
		// SortSetting.
		if (flags == 8L) {
			handler = new LaunchOptions();
		}
		if (flags == 32L) {
			handler = new SortSetting();
		}
		handler.write(data);

	}
}
