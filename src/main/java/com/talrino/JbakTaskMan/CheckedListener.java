package com.talrino.JbakTaskMan;

import android.widget.RadioGroup;

final class CheckedListener implements android.widget.RadioGroup.OnCheckedChangeListener
{
	private CActProcList l;

	CheckedListener(CActProcList list)
	{
		this.l = list;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Shows the quick-launch list only when the show_ql button is the checked one.
		l.updateFullScreenPanels(false, checkedId == R.id.show_ql);
	}
}
