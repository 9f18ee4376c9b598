/*
 * Base class for dialog button handlers: invoke unboxes the button code from arg, which must be an
 * Integer, and passes it with the stored DialogHolder to handleAction.
 */
package com.talrino.JbakTaskMan;

abstract class ItemAction extends ActionCallback
{
	public ItemAction(DialogHolder d)
	{
		super(null, d);
	}

	@Override
	final int invoke(Object arg, Object data)
	{
		DialogHolder dlgHolder = (DialogHolder) argument;
		handleAction(((Integer) arg).intValue(), dlgHolder);
		return 0;
	}

	abstract void handleAction(int which, DialogHolder d);
}
