/*
 * Lets the Done key on a dialog text field act like the positive button: it copies the text into
 * the DialogHolder, dismisses the dialog and runs the action with BUTTON_POSITIVE.
 */
package com.talrino.JbakTaskMan;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EnterKeyListener implements TextView.OnEditorActionListener
{
	private ItemAction action;

	public EnterKeyListener(ItemAction action)
	{
		this.action = action;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			((DialogHolder) action.argument).message = v.getText().toString();
			((DialogHolder) action.argument).dialog.dismiss();
			action.handleAction(DialogInterface.BUTTON_POSITIVE, (DialogHolder) action.argument);
		}

		return false;
	}
}
