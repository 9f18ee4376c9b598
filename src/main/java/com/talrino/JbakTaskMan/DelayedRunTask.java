/*
 * One-shot timer task that posts the monitor's pendingRunnable to the UI thread. The runnable is
 * read when the timer fires, not when this task is built, so a later assignment replaces an
 * earlier one.
 */
package com.talrino.JbakTaskMan;

import java.util.Timer;
import java.util.TimerTask;

final class DelayedRunTask extends TimerTask {

    private TaskListManager monitor;
    private Timer timer;
    
    DelayedRunTask(TaskListManager monitor, Timer timer){
        this.monitor = monitor;
        this.timer = timer;
    }
    
    @Override
    public final void run(){
        monitor.activity.runOnUiThread(
            monitor.pendingRunnable
        );
        // One run per timer: its thread ends here.
        timer.cancel();
    }
}
