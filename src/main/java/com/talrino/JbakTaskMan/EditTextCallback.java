package com.talrino.JbakTaskMan;

import android.widget.EditText;

final class EditTextCallback extends ActionCallback {
	EditTextCallback(Object a) {
		super(null, a);
	}
	
	/**
	 * saves the edited text to the holder and handles the action
	 * @param arg number action
	 * @param paramObject the ItemAction instance
	 */
	@Override
	final int onAction(Object arg, Object paramObject) {
		DialogHolder holder = (DialogHolder) ((ItemAction)paramObject).holder;
		holder.message = ((EditText)holder.listener).getText().toString();
		((ItemAction)paramObject).handleAction((int) ((Integer)arg), 
				(DialogHolder) ((ItemAction)paramObject).holder);
		return 0;
	}
}
