/*
 * Passes a dialog button press and the callback's own argument to ActionCallback.invoke; with a
 * null callback, clicks are ignored.
 */
package com.talrino.JbakTaskMan;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	private ActionCallback callback;
	
	public DialogClickListener(ActionCallback cb){
		callback = cb;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (callback != null)
			callback.invoke(which, callback.argument);
	}
}
