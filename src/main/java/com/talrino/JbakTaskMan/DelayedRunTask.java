package com.talrino.JbakTaskMan;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and hands pendingRunnable to the UI thread. The field is read when the
 * timer fires, not when it is scheduled.
 */
final class DelayedRunTask extends TimerTask {

    private TaskListManager monitor;
    
    DelayedRunTask(TaskListManager monitor){
        this.monitor = monitor;
    }
    
    @Override
    public final void run(){
        monitor.activity.runOnUiThread(
            monitor.pendingRunnable
        );
    }
}
