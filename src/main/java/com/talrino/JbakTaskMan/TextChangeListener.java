/*
 * Parses the text typed into an IntEditor's field, clamps it to 0..maxValue, and pushes it to the
 * seek bar and the listener.
 */
package com.talrino.JbakTaskMan;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeListener implements TextWatcher
{
	private IntEditor editor;

	TextChangeListener(IntEditor editor)
	{
		this.editor = editor;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// A set updatingText flag skips exactly one change and is cleared.
		if (editor.updatingText)
		{
			editor.updatingText = false;
			return;
		}
		
		String text = s.toString();
		if (text.length() == 0)
			return;
		
		int oldValue;
		try {
			oldValue = Integer.valueOf(text);
		} catch (NumberFormatException e) {
			// Too many digits for an int, or a lone minus sign: clamped below like any other
			// value out of range.
			oldValue = text.startsWith("-") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
		}
		int v = oldValue;
		editor.value = v;
		// For example, with maxValue 100, "250" becomes 100 and the field is rewritten, while "-5"
		// becomes 0.
		if (editor.value < 0)
			editor.value = 0;
		if (editor.value > editor.maxValue)
			editor.value = editor.maxValue;
		
		editor.seekBar.setProgress(editor.value);
		if (oldValue != editor.value)
			editor.updateText(editor.value);
		editor.notifyListener();
		// Moves the cursor to the end of the text, which may have just been rewritten.
		editor.editText.setSelection(editor.editText.getText().length());
	}
}
