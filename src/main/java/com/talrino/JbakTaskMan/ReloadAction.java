/*
 * Callback that re-shows the owner's current request when invoked; it ignores its arguments and
 * returns 0.
 */
package com.talrino.JbakTaskMan;

final class ReloadAction extends ActionCallback {
	private AppListController owner;
	
	ReloadAction(AppListController owner) {
		super(null, null);
		this.owner = owner;
	}
    @Override
	final int invoke(Object target, Object argument) {
    	owner.show(owner.request);
    	return 0;
    }
}
