/*
 * On a long press, mode-2 buttons open a grid of running tasks. The layout is inflated with its
 * input field hidden, a click menu and context menu are attached, a RunningTasksAdapter becomes
 * the activity's adapter, and the view is pushed. Other modes return false after the haptic
 * feedback.
 */
package com.talrino.JbakTaskMan;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class RunningTasksLongClickListener implements View.OnLongClickListener {
	private CommonButton button;	
	
	RunningTasksLongClickListener(CommonButton owner) {
		button = owner;
	}

	@Override
	public final boolean onLongClick(View v) {
		button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		CActProcList activity;
		boolean handled=false;
		switch (button.mode) {
		case 2:
			activity = (CActProcList)button.getContext();
			LinearLayout v_ = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.applications_list, null);
			EditText e_ = (EditText) v_.findViewById(R.id.user_input);
			TextView w = (TextView) v_.findViewById(R.id.main_delimeter);
			// Zero height hides the text input, leaving only the heading and the grid.
			e_.getLayoutParams().height = 0;
			w.setText(R.string.runned_tasks);
			GridView gw = (GridView) v_.findViewById(R.id.filter_app_list);

			gw.setColumnWidth(activity.itemStyle.itemSize.x);
			ClickActionMenu menu;
			menu = new ClickActionMenu(activity);
			menu.setClickActions(ClickActions.EClickRunTask, ClickActions.EClickContextMenu, 0);
			gw.setOnItemClickListener(menu);
			gw.setOnItemLongClickListener(menu);

			activity.registerForContextMenu(gw);
			activity.appAdapter = 
					new RunningTasksAdapter(activity, 13);
			gw.setAdapter(activity.appAdapter);
			activity.pushView(CActProcList.RunningTasksView, v_, null);
			// This is registered after the adapter exists; setCallback ignores it while another
			// callback is pending.
			activity.taskListManager.setCallback(new ProcListAction(activity, gw,
					activity.appAdapter));
			handled=true;
			break;
		}
		return handled;
	}
}
