package com.talrino.JbakTaskMan;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	private ActionCallback callback;
	
	public DialogClickListener(ActionCallback cb){
		callback = cb;
	}

	@Override
	public final void onClick(final DialogInterface paramDialogInterface, final int paramInt) {
		if (callback != null)
			callback.invoke(new Integer(paramInt), callback.argument);
	}
}
