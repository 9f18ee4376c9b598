package com.talrino.JbakTaskMan;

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
	final int invoke(Object arg, Object paramObject) {
		DialogHolder holder = (DialogHolder) ((ItemAction)paramObject).argument;
		holder.message = holder.input.getText().toString();
		((ItemAction)paramObject).handleAction((int) ((Integer)arg), 
				(DialogHolder) ((ItemAction)paramObject).argument);
		return 0;
	}
}
