/*
 * Stores the picked TaskEntry's launch intent in the home click, long-click or double-click slot
 * chosen by clickedViewId, or null when the entry has no component. It then syncs settings and
 * shows the settings view again.
 */
package com.talrino.JbakTaskMan;

final class HomeKeyAssignCallback extends ActionCallback {
	private HomeAppClickListener state;

	HomeKeyAssignCallback(HomeAppClickListener s) {
		super(null, null);
		state = s;
	}

	@Override
	final int invoke(Object menu, Object picked) {
		TaskEntry e = (TaskEntry)picked;
		state.owner.bindPreview(state.clickedViewId, e.component);
		// Any other view id only updates the preview.
		switch (state.clickedViewId) {
		case R.id.set_key_HomeClickAP:
			state.owner.homeIntent = e.component == null ? 
					null : e.getLaunchIntent();
			break;
		case R.id.set_key_HomeLongClickAP:
			state.owner.homeLongIntent = e.component == null ? 
				null : e.getLaunchIntent();
			break;
		case R.id.set_key_HomeDoubleClickAP:
			state.owner.homeDoubleIntent = e.component == null ? 
				null 
				: e 
				.getLaunchIntent();
			break;
		}
		state.owner.syncSettings(false);
		state.owner.activity.pushView(6, state.owner.settingsView, null);
		return 0;
	}
}
