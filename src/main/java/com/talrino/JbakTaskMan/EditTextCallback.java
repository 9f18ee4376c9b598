package com.talrino.JbakTaskMan;

final class EditTextCallback extends ActionCallback {
	EditTextCallback(Object a) {
		super(null, a);
	}
	
	/**
	 * saves the edited text to the holder and handles the action
	 * @param arg number action
	 * @param action the ItemAction instance
	 */
	@Override
	final int invoke(Object arg, Object action) {
		// The action's argument must be a DialogHolder; its input text is stored as message before
		// the action is handled.
		DialogHolder holder = (DialogHolder) ((ItemAction)action).argument;
		holder.message = holder.input.getText().toString();
		((ItemAction)action).handleAction((Integer)arg, holder);
		return 0;
	}
}
