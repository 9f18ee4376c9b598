/*
 * Keeps an IntEditor in step with its seek bar. A user drag updates the value and text at once,
 * and the listener is notified only when the touch ends.
 */
package com.talrino.JbakTaskMan;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	private IntEditor editor;
	
	SeekBarListener(IntEditor editor)
	{
		this.editor = editor;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			editor.value = seekBar.getProgress();
			editor.updateText(editor.value);
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		editor.notifyListener();
	}
}
