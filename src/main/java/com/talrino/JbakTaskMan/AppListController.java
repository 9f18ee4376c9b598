/*
 * Builds and shows the application picker grid for a ClickActionMenu request. show fills a reused
 * AppListLoader with one of two sets: the activities that resolve the request's intent, or the
 * cached apps, optionally preceded by home launchers and a "none" entry. It then sets the grid,
 * the delimiter, the search field and the keyboard from the request's flags and hands the request
 * the item clicks. Views are inflated on the first call and kept in fields, so later calls only
 * reset the adapter and the layout. If bit 4 of the task list manager's state flags is set, show
 * stores a ReloadAction and returns instead.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class AppListController
{
	CActProcList activity;
	/**
	 * Request of the most recent show call; its intent and flags steer every branch there.
	 */
	ClickActionMenu request;
	AppListLoader adapter;
	private LinearLayout rootLayout;
	private TextView delimiterView;
	EditText searchInput;
	int appSort;
	GridView filterGrid;
	
	public AppListController(CActProcList proc)
	{
		activity = proc;
	}
	
	/**
	 * Converts between sort menu ids and stored indices 0 to 2. With toId set it maps an id to its
	 * index; otherwise it maps the index's absolute value back to an id, so -1 and 1 both give
	 * sort_by_memory. Any unmatched input yields 0.
	 */
	static final int convertSortOption(int order, boolean toId)
	{
		if(toId)
			switch (order)
			{
				case R.id.sort_by_name:
					return 0;
				case R.id.sort_by_memory:
					return 1;
				case R.id.sort_by_last_modified:
					return 2;
			}
		else
		{
			switch (order < 0 ? -order : order)
			{
				case 0:
					return R.id.sort_by_name;
				case 1:
					return R.id.sort_by_memory;
				case 2:
					return R.id.sort_by_last_modified;
			}
		}
		return 0;
	}

	final void show(ClickActionMenu callback)
	{
		request = callback;
		// With this state bit set, nothing is built: a ReloadAction holding this controller
		// becomes the manager's load callback, and the method returns with only request updated.
		if(FlagUtils.hasFlag(activity.taskListManager.stateFlags, 4))
		{
			activity.taskListManager.loadCallback = new ReloadAction(this);
			return;
		}

		appSort = activity.settings.appSort;

		// Views are inflated once; later calls reuse the same layout, grid and search field.
		if (filterGrid == null)
		{
			// Initialize
			rootLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.applications_list, null);
			searchInput = (EditText) rootLayout.findViewById(R.id.user_input);
			delimiterView = (TextView) rootLayout.findViewById(R.id.main_delimeter);
			filterGrid = (GridView) rootLayout.findViewById(R.id.filter_app_list);
		}

		// Bit 8 of the settings flags anchors the items to the bottom of the grid.
		filterGrid.setStackFromBottom(FlagUtils.hasFlag(activity.settings.flags, 8));

		if (adapter == null)
			adapter = new AppListLoader();
		// The adapter is reused between calls, so its selection, mode, items and filter are reset
		// before it is refilled.
		adapter.clearSelectionFlags();
		adapter.init(activity);
		adapter.mode = 2;
		adapter.items.clear();
		adapter.filter = "";

		if (request.intent != null)
		{
			request.extras.getStringArray("actFilter");
			adapter.filteredApps.clear();
			// GET_RESOLVED_FILTER makes each ResolveInfo carry the filter that is read below.
			List<ResolveInfo> list = adapter.packageManager.queryIntentActivities(request.intent, PackageManager.GET_RESOLVED_FILTER);
			for (ResolveInfo info : list)
			{
				// Skip targets that only handle the send action
				if (!info.filter.hasAction(Intent.ACTION_SEND))
				{
					ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
					TaskEntry ent = new TaskEntry(adapter.activity, adapter.packageManager, name, null, null);
					adapter.items.add(ent);
				}
			}
			adapter.notifyDataSetChanged();
		}
		else
		{
			// Request bit 4 puts home launchers into the list before the cached apps are loaded.
			if ((request.flags & 4) > 0)
			{
				adapter.packageManager = adapter.activity.getPackageManager();
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				adapter.addResolved(adapter.packageManager.queryIntentActivities(intent, 0));
			}
			adapter.loadFromCache();
			// Request bit 2 inserts a "none" entry at position 0, with flags 32 and the blue block
			// icon.
			if ((request.flags&2)>0)
			{
				String none = activity.getString(R.string.set_key_actNone);
				TaskEntry ent = new TaskEntry();
				ent.icon = new BitmapDrawable(BitmapFactory.decodeResource(adapter.activity.getResources(), R.drawable.block_blue));
				ent.label = none;
				ent.flags = 32;
				adapter.items.add(0, ent);
				adapter.notifyDataSetChanged();
			}
		}
		
		filterGrid.setAdapter(adapter);
		filterGrid.setColumnWidth(activity.itemStyle.itemSize.x);
		
		// The grid is reused, so the context menu is unregistered whenever this request's
		// long-click action does not ask for it.
		if(request.longClickAction == ClickActions.EClickContextMenu)
		{	// Open context menu
			activity.registerForContextMenu(filterGrid);
		}
		else
		{
			activity.unregisterForContextMenu(filterGrid);
		}

		// The delimiter shows for intent-based lists or with request bit 8, and otherwise
		// collapses to zero height.
		if ((request.intent != null) || ((request.flags & 8) > 0))
			delimiterView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		else
			delimiterView.getLayoutParams().height = 0;

		activity.pushView(CActProcList.ApplicationsView, rootLayout);

		searchInput.addTextChangedListener(adapter);
		
		final ViewGroup.LayoutParams layoutParams = searchInput.getLayoutParams();
		searchInput.setText("");
		// The search field is shown and the keyboard raised only for request bit 1 without an
		// intent; otherwise the field collapses and the keyboard is hidden. Focus moves to the
		// delimiter before the listener is set, so the field's own focus request afterwards is a
		// focus change the listener sees.
		if (((request.flags & 1) > 0) && (request.intent == null))
		{
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			searchInput.setLayoutParams(layoutParams);
			delimiterView.requestFocus();

			searchInput.setOnFocusChangeListener(new FocusKeyboardListener(this));
			searchInput.requestFocusFromTouch();

			final InputMethodManager keyboardManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboardManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			layoutParams.height = 0;
			searchInput.setLayoutParams(layoutParams);

			final InputMethodManager keyboardManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboardManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		}
		
		// The request handles both taps and long taps on grid items.
		filterGrid.setOnItemClickListener(request);
		filterGrid.setOnItemLongClickListener(request);

		// With item style flag 2, the task list manager gets a callback that invalidates this
		// grid.
		if (activity.itemStyle.hasFlag(2))
		{
			activity.taskListManager.setCallback(new InvalidateViewTask(filterGrid));
		}
	}
}
