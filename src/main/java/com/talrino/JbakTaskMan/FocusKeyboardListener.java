/*
 * Shows the soft keyboard implicitly when the owner's searchInput gains focus; focus loss and all
 * other views are ignored. The owner must expose both searchInput and activity, and activity is
 * used to reach the input method service.
 */
package com.talrino.JbakTaskMan;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FocusKeyboardListener implements View.OnFocusChangeListener {

	private AppListController owner;

	FocusKeyboardListener(AppListController app) {
		this.owner = app;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && v == owner.searchInput) {
			InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}

}
