/*
 * List adapter over TaskEntry rows that a subclass fills through loadItems, narrowed by text typed
 * into a watched field. The context constructors run init before loadItems, so a loader can rely
 * on both lists, the activity and the package manager being set. getItem and getView first map a
 * list position through toSourceIndex, then read filteredApps or items depending on whether a
 * filter is active. getCount follows the same choice, so positions and counts always refer to the
 * same list.
 */
package com.talrino.JbakTaskMan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over items. A non-empty filter moves every lookup to filteredApps, and settings flag 8
 * reverses the order.
 */
public abstract class AppAdapterBase extends BaseAdapter implements TextWatcher {
	
	ArrayList<TaskEntry> items;
	ArrayList<TaskEntry> filteredApps;
	PackageManager packageManager;
	CActProcList activity;
	String filter = "";
	int mode = 0;
	int selectedIndex = -1;

	@Override
	public void afterTextChanged(Editable text) {
		// Matches by lowercase label substring. With empty text everything matches, but getCount
		// then reads items anyway.
		filter = text.toString().toLowerCase();
		// filteredApps is rebuilt from scratch on each edit, so rows matched by an earlier filter
		// never linger.
		filteredApps.clear();
		for (int i = 0; i < items.size(); i++) {
			TaskEntry task = items.get(i);
			if (task.label.toLowerCase()
					.contains(filter)) {
				filteredApps.add(task);
			}
		}
		// Makes the list query getCount and getView again for the new filter.
		notifyDataSetChanged();
	}
	
	/**
	 * Переводит позицию в списке в индекс элемента с учетом обратного порядка.
	 */
	final int toSourceIndex(int index){
		// Example with flag 8 set and 5 rows: position 0 maps to index 4 and position 4 maps to
		// index 0. With the flag clear, the index is returned unchanged.
		if (filter.length() > 0){
			index = FlagUtils.hasFlag(activity.settings.flags, 8) 
					? filteredApps.size() - (1 + index) : index;
		} else {
			index = FlagUtils.hasFlag(activity.settings.flags, 8) 
					? items.size() - (1 + index) : index;
		}
		return index;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	abstract void loadItems();
	
	/**
	 * The cast means the adapter only works inside a CActProcList; any other context throws
	 * ClassCastException.
	 */
	final void init(Context context) {
		items = new ArrayList();
		filteredApps = new ArrayList();
		activity = (CActProcList) context;
		packageManager = context.getPackageManager();
	}

	/**
	 * Sets nothing up; init and loadItems must run before the adapter is used.
	 */
	public AppAdapterBase() {
	}

	public AppAdapterBase(Context context) {
		init(context);
		loadItems();
	}
	
	public AppAdapterBase(Context context, int style) {
		// mode is stored before loadItems so the loader, and every TaskItemView built later, see
		// the requested style.
		mode = style;
		init(context);
		loadItems();
	}

	public final void clearSelectionFlags() {
		// Only rows in the list now shown lose bit 0x40. Rows hidden by the filter keep it.
		ArrayList<TaskEntry> items = this.items;
		if (filter.length() > 0) {
			items = filteredApps;
		}
		// Guards against init not having run yet.
		if (items != null) {
			for (int i = items.size() - 1; i >= 0; i--) {
				TaskEntry task = items.get(i);
				task.flags = FlagUtils.clearFlag(task.flags, 64);
			}
		}
	}

	@Override
	public int getCount() {
		if (filter.length() > 0) { 
			return filteredApps.size();
		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		Object task = null;
		position = toSourceIndex(position);
		if (filter.length() > 0) {
			task = filteredApps.get(position);
		} else {
			task = items.get(position);
		}
		return task;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		TaskItemView itemView = null;
		TaskEntry task = null;
		position = toSourceIndex(position);
		if (filter.length() > 0) {
			task = filteredApps.get(position);
		} else {
			// A position past the end of items yields null instead of throwing.
			if (position >= items.size())
				return null;
			task = items.get(position);
		}
		// A recycled view is rebound to the new task instead of being rebuilt.
		if (convertView == null) {
			itemView = new TaskItemView(activity, task, activity.itemStyle, mode, this);
		} else {
			itemView = (TaskItemView) convertView;
			itemView.bind(task, activity.itemStyle);
		}
		return itemView;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
