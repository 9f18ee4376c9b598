/*
 * Callback that invalidates the View passed to invoke as its source, so it redraws, and returns 0.
 */
package com.talrino.JbakTaskMan;

import android.view.View;

public final class InvalidateViewTask extends ActionCallback {

	public InvalidateViewTask(View v) {
		super(v, null);
	}

	@Override
	final int invoke(Object src, Object argument) {
		View v = (View)src;
		v.invalidate();
		return 0;
	}

}
