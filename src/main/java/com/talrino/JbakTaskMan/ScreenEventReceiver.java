/*
 * Keeps the monitor's activity in step with screen-off and configuration-change broadcasts. A
 * configuration change rebuilds the item style, button modes and layout, but sets the content
 * again only when the main view is current. Other broadcasts are ignored.
 */
package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

final class ScreenEventReceiver extends BroadcastReceiver {

	private TaskListManager monitor;
	
	ScreenEventReceiver(TaskListManager monitor){
		this.monitor = monitor;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent){
		// On screen off, EStateReturnBack is set only when this activity is the base of the
		// topmost task.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
            List<ActivityManager.RunningTaskInfo> taskList =
                monitor.activityManager.getRunningTasks(2);
            if (taskList.size() > 0){
                ActivityManager.RunningTaskInfo taskInfo = null;
                taskInfo = taskList.get(0);
                if (taskInfo.baseActivity != null){
                	if (monitor.activity.getComponentName().
                		equals(taskInfo.baseActivity)){
                		monitor.activity.actionFlags |= CActProcList.EStateReturnBack;
                	}
                }
            }
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())){
        	monitor.activity.itemStyle.init(monitor.activity);
        	monitor.activity.setButtonModes();
        	monitor.activity.buildLayout(false);
        	// Other views keep their current content. The rebuilt main layout is shown only when
        	// it is current.
        	if (monitor.activity.curViewType == CActProcList.MainView){
        		monitor.activity.setContentView(monitor.activity.curView);
        	}
        }
	}
}
