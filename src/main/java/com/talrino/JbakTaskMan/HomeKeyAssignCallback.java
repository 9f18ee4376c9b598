package com.talrino.JbakTaskMan;

final class HomeKeyAssignCallback extends ActionCallback {
	private HomeAppClickListener state;

	HomeKeyAssignCallback(HomeAppClickListener s) {
		super(null, null);
		state = s;
	}

	@Override
	final int onAction(Object arg2, Object arg3) {
		TaskEntry e = (TaskEntry)arg3;
		state.owner.assignHomeAction(state.clickedViewId, e.component);
		switch (state.clickedViewId) {
		case R.id.set_key_HomeClickAP:
			state.owner.homeClickIntent = e.component == null ? 
					null : e.getLaunchIntent();
			break;
		case R.id.set_key_HomeLongClickAP:
			state.owner.homeLongClickIntent = e.component == null ? 
				null : e.getLaunchIntent();
			break;
		case R.id.set_key_HomeDoubleClickAP:
			state.owner.homeDoubleClickIntent = e.component == null ? 
				null 
				: e 
				.getLaunchIntent();
			break;
		}
		state.owner.update(false);
		state.owner.notifier.send(6, state.owner.settings, null);
		return 0;
	}
}
