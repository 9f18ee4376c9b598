/*
 * Holds one row's view, view type and action callback along with the owning activity.
 */
package com.talrino.JbakTaskMan;

import android.view.View;

public final class RowHolder
{
	private CActProcList list;

	int viewType;

	ActionCallback callback;
	View view;

	public RowHolder(CActProcList list, int viewType, View view, ActionCallback callback)
	{
		this.list = list;
		this.viewType = viewType;
		this.view = view;
		this.callback = callback;
	}
}
