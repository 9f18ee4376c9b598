/*
 * Schedules a full list reload six seconds after any media broadcast it receives other than a
 * mount. A scanner-finished event also clears a state bit first.
 */
package com.talrino.JbakTaskMan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Timer;

final class MediaScanReceiver extends BroadcastReceiver {
    private TaskListManager monitor;
    
    MediaScanReceiver(TaskListManager monitor){
        this.monitor = monitor;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent){
        // Mount broadcasts are ignored; every other action received here leads to a reload.
        if (!Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())){
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())){
                Log.w("Jbtm", "mediascan " + 
                		DateFormat.format("hh:mm:ss", System.currentTimeMillis()).toString());
                // Scanner finished clears stateFlags bit 8 before the reload.
                monitor.stateFlags = FlagUtils.clearFlag(
                	monitor.stateFlags, 8);
            }
            // Перезагрузка списков с задержкой в 6 секунд
            monitor.pendingRunnable = new ReloadRunnable(monitor);
            // Each broadcast gets its own Timer and overwrites the shared pendingRunnable. Two
            // broadcasts within six seconds start two timers, and each runs whatever runnable is
            // stored when it fires.
            Timer timer = new Timer();
            DelayedRunTask task = new DelayedRunTask(monitor, timer);
            timer.schedule(task, 6000);
        }
    }
}
