/*
 * Looks up the home component, and when one is found opens the system app details screen for its
 * package. A RefreshCallback is left in the activity's pendingCallback beforehand. Without a home
 * component the click does nothing.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.view.View;

final class TaskHolder implements View.OnClickListener {
    final SettingsController settings;
    
    TaskHolder(SettingsController settings){
        this.settings = settings;
    }
    
    @Override
    public final void onClick(View v){
        ComponentName cname = 
                SettingsController.findHomeComponent(false, settings.activity);
        if (cname != null){
            settings.activity.pendingCallback = 
                    new RefreshCallback(this);
            TaskUtils.openAppDetails(settings.activity, cname.getPackageName(), true);
        }
    }
}
