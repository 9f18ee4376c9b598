package com.talrino.JbakTaskMan;

final class ReloadAction extends ActionCallback {
	private AppListController owner;
	
	ReloadAction(AppListController p) {
		super(null, null);
		this.owner = p;
	}
    @Override
	final int invoke(Object i1, Object i2) {
    	owner.show(owner.request);
    	return 0;
    }
}
