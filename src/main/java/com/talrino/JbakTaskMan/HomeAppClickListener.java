/*
 * Opens the app picker when one of the home-key buttons in the settings view is tapped. It records
 * the tapped view's id and hands itself to a HomeKeyAssignCallback.
 */
package com.talrino.JbakTaskMan;

import android.view.View;

public final class HomeAppClickListener implements android.view.View.OnClickListener
{
	final SettingsController owner;
	int clickedViewId;
	
	public HomeAppClickListener(SettingsController dialog)
	{
		owner = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		clickedViewId = v.getId();
		ClickActionMenu action = new ClickActionMenu(owner.activity);

		// Only the single-tap button gets 12, which is 14 without bit 2. Bit 2 of the request
		// flags is what adds the "none" entry in AppListController.show.
		int additionalFlags = clickedViewId != R.id.set_key_HomeClickAP ? 14 : 12;

		action.setClickActions(ClickActions.EClickAppSelection, ClickActions.EClickNone, additionalFlags);
		action.listener = new HomeKeyAssignCallback(this);
		action.pendingLabel = owner.activity.getString(R.string.set_key_actNone);
		owner.activity.showClickMenu(action);
	}
}
