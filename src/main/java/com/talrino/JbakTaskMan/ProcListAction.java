/*
 * Action callback whose invoke reloads the items of the RunningTasksAdapter passed as data and
 * returns 0.
 */
package com.talrino.JbakTaskMan;

final class ProcListAction extends ActionCallback
{
	private CActProcList procList;

	ProcListAction(CActProcList activity, Object sender, Object data)
	{
		super(sender, data);
		procList = activity;
	}

	@Override
	final int invoke(Object sender, Object data)
	{
		((RunningTasksAdapter) data).loadItems();
		return 0;
	}

}
