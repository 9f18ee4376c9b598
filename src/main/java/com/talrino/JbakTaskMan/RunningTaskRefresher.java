package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Refresh callback for the running task list: in selection mode or with option flag 64, it merges
 * tasks from folders and marks entries that must not be selected.
 */
final class  RunningTaskRefresher extends ActionCallback {
	//TODO не проверял нигде, что для окна запущенных программ
	private RunningTasksAdapter adapter;

	RunningTaskRefresher(RunningTasksAdapter adapter, Object view) {
		super(view, null);
		this.adapter = adapter;
	}

	@Override
	final int invoke(Object src, Object argument) {
		if(FlagUtils.hasFlag (adapter.activity.actionFlags, CActProcList.EStateTaskMode)
				|| FlagUtils.hasFlag(adapter.activity.settings.flags, 64)) {
			
			//группы программ
			for(TaskEntry e: adapter.activity.taskListManager.apps) {
				//Проблема в том, что мы не можем быть уверены в уникальности pid
				
				if(e.memorySize > 0)
				{

				    String name = e.packageName;
				    int pos = -1;
				    int i = 0;
				    for(TaskEntry e2: adapter.items) {
				        if(e2.packageName.equals(name))
				        {
				            pos = i;
				            break;
				        }

				        i++;
				    }

				    if(pos < 0)
				    {
				        adapter.items.add(e);
				    }
				}
			}
			
			adapter.notifyDataSetChanged();
			
			//снятие выбора с процессов системных или убиваемых
			if(FlagUtils.hasFlag (adapter.activity.actionFlags, CActProcList.EStateTaskMode)) {
				CActProcList appl = adapter.activity;
				AppAdapterBase a = (AppAdapterBase)src;
				
				// Must run after the merge and notifyDataSetChanged above, so a null source still
				// leaves the list updated.
				if(a == null) return 0;
				
				ActivityManager activityManager = (ActivityManager) appl.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(100);
				
				//снятие флагов пока мы не знаем уже кого мы убиваем. Скорость работы - конечно, O(n^2) 
				//- с учётом того, что списки навскидку - по 50-100 позиций
				
				final RuleList rulesBlack = appl.dbHelper.queryByFlags(3L);
				
				for(TaskEntry e: a.items) {
					
					// The list under key 3 with kind 1 marks a package by name alone. With kind 2
					// absent, an entry is marked only if it matches the base activity of a running
					// task outside this app.
					if(rulesBlack.findByPackage(e.packageName, 1L) != null) {
						e.flags |= 0x40;
						continue;
					}
					
					if(rulesBlack.findByPackage(e.packageName, 2L) == null) {
						for(int i = rti.size() - 1; i >= 0; i--) {
							ActivityManager.RunningTaskInfo task = rti.get(i);
							if(task.numRunning > 0 && task.baseActivity != null
									&& !task.baseActivity.getPackageName().equals(appl.getPackageName())
									&& task.baseActivity.equals(e.component)) {
								
								e.flags |= 0x40;
							}
						}
					}
				}
				
				appl.taskGrid.invalidate();
			}

			return 0;
		}
		
		adapter.activity.curView.invalidate();

		return 0;
	}

}
