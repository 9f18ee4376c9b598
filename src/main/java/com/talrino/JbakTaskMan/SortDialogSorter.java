/*
 * Reads the sort dialog's radio choice and remember checkbox, sets the owner's sort, optionally
 * saves it, and re-sorts the visible apps. The button that closed the dialog picks the direction:
 * the positive button passes descending as true.
 */
package com.talrino.JbakTaskMan;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import java.util.Collections;

final class SortDialogSorter extends ActionCallback {
	
	private AppListController owner;
	
	SortDialogSorter(AppListController p, Object data) {
		super(null, data);
		this.owner = p;
	}
	@Override
	final int invoke(Object id, Object d2) {
		View d = (View) d2;
		CheckBox re = (CheckBox) d.findViewById(R.id.app_sort_remember);
		boolean remember = re.isChecked();
		RadioGroup g = (RadioGroup) d.findViewById(R.id.app_sort);
		int ri = g.getCheckedRadioButtonId();
		int retVal = 0;
		
		boolean descending = ((Integer) id).intValue() == DialogInterface.BUTTON_POSITIVE;
		
		AppListController il = owner;
		il.appSort = AppListController.convertSortOption(ri, true);
		if (!descending) {
			// When not descending, the stored sort is negated, so option 2 is kept as -2.
			il.appSort = retVal - il.appSort;
		}
		
		if (remember) {
			il.activity.settings.appSort = il.appSort;
			il.activity.settings.syncSettings(false);
		}
		// Sorts with the unsigned option, so the sign stored in appSort does not reach the
		// comparator.
		Collections.sort(il.activity.taskListManager.visibleApps, new TaskComparator(AppListController.convertSortOption(ri, true), descending));

		{
			// Reloads the adapter after sorting so the list shows the new order.
			il.adapter.loadItems();
			il.adapter.notifyDataSetChanged();
		}
		return retVal;
	}
}
