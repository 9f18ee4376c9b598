/*
 * Shows two kinds of alert dialog: one that wraps a caller's view with optional positive and
 * negative buttons, and a one-line text input box. Both route button presses through a
 * DialogClickListener. The input box also sends the Enter key to its callback and fills the
 * DialogHolder carried by that callback before the dialog opens.
 */
package com.talrino.JbakTaskMan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public final class DialogUtils
{
	public static void showButtonDialog(CActProcList activity, View view, String positiveTitle, String negativeTitle, ActionCallback callback)
	{
		AlertDialog dialog = new AlertDialog.Builder(activity).create();

		DialogClickListener listener = new DialogClickListener(callback);
		dialog.setView(view);

		// A button is added only for a non-null title. Both buttons share one listener that wraps
		// the callback, so with both titles null the dialog has no buttons.
		if (positiveTitle != null)
		{
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveTitle, listener);
		}

		if (negativeTitle != null)
		{
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeTitle, listener);
		}

		dialog.show();
	}

	/**
	 * callback.argument must be a DialogHolder whose context is an Activity. The holder receives the
	 * edit field and the dialog so the callbacks can read the text and close it.
	 */
	public static void showInputBox(ItemAction callback)
	{
		// These casts throw ClassCastException if the argument is not a DialogHolder or its
		// context is not an Activity.
		final DialogHolder holder = (DialogHolder) callback.argument;

		final Activity activity = (Activity) holder.context;
		AlertDialog.Builder builder = new AlertDialog.Builder(holder.context);

		View layout = activity.getLayoutInflater().inflate(R.layout.input_box, null);

		final TextView input_Description = (TextView) layout.findViewById(R.id.user_input_descript);
		final EditText userInput = (EditText) layout.findViewById(R.id.user_input);

		// The holder's title fills the description line, and its message becomes the starting
		// text.
		input_Description.setText(holder.title);
		userInput.setText(holder.message);		
		
		builder.setView(layout);

		holder.input = userInput;

		// Enter in the field goes straight to the callback, while the two buttons reach it through
		// an EditTextCallback wrapper.
		userInput.setOnEditorActionListener(new EnterKeyListener(callback));

		DialogClickListener listener = new DialogClickListener(new EditTextCallback(callback));
		builder.setPositiveButton(R.string.yes, listener);
		builder.setNegativeButton(R.string.no, listener);

		holder.dialog = builder.create();
		// This soft input mode raises the keyboard as the dialog opens; the field takes focus
		// before show.
		holder.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		userInput.requestFocus();

		holder.dialog.show();
	}
}
