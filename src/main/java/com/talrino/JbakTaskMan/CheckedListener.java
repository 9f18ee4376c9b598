/*
 * Forwards radio-group selection changes to the activity, passing true as the second argument only
 * when the show_ql button is checked.
 */
package com.talrino.JbakTaskMan;

import android.widget.RadioGroup;

final class CheckedListener implements android.widget.RadioGroup.OnCheckedChangeListener
{
	private CActProcList activity;

	CheckedListener(CActProcList list)
	{
		this.activity = list;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		activity.updateFullScreenPanels(false, checkedId == R.id.show_ql);
	}
}
