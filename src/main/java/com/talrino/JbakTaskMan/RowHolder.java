package com.talrino.JbakTaskMan;

import android.view.View;

public final class RowHolder
{
	private CActProcList list;

	int position;

	ActionCallback holder;
	View view;

	public RowHolder(CActProcList list, int ch_position, View v, ActionCallback h)
	{
		this.list = list;
		this.position = ch_position;
		this.view = v;
		this.holder = h;
	}
}
