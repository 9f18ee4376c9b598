/*
 * Handles clicks on CommonButton views according to their mode. In the activity's task mode, modes
 * 1 and 3 kill background apps, passing true or false; otherwise they open a settings screen. Mode
 * 2 shows the run-task click menu, and mode 4 switches task mode on.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	private CommonButton ownerButton;

	ButtonClickListener(final CommonButton owner) {
		ownerButton = owner;
	}

	@Override
	public final void onClick(final View v) {
		Intent intent;
		CommonButton button = (CommonButton) v;
		CActProcList activity = (CActProcList) button.getContext();
		final boolean altMode = FlagUtils.hasFlag(activity.actionFlags, CActProcList.EStateTaskMode);
		switch (button.mode) {
		case 1:
			if (altMode)
				TaskUtils.killBackgroundApps(activity, true);
			else {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.TestingSettings"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// Any failure to start the activity, such as the component being absent on the
				// device, is caught and ignored.
				try {
					// EStateKeepView is set before leaving for the settings screen and stays set
					// even if the start fails.
					activity.actionFlags |= CActProcList.EStateKeepView;
					button.getContext().startActivity(intent);
				} catch (Exception e) {
				}
			}
			break;
		case 2:
			ClickActionMenu menu = new ClickActionMenu(activity);
			menu.setClickActions(ClickActions.EClickRunTask, ClickActions.EClickContextMenu, 0);
			activity.showClickMenu(menu);
			break;
		case 3:
			if (altMode)
				TaskUtils.killBackgroundApps(activity, false);
			else {
				try {
					activity.actionFlags |= CActProcList.EStateKeepView;
					intent = new Intent(
							android.provider.Settings.ACTION_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					activity.startActivity(intent);
				} catch (Exception e) {
				}
			}
			break;
		case 4:
			activity.toggleTaskMode(true);
			break;
		}
	}
}
