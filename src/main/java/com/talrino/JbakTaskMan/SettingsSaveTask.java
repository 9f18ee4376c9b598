/*
 * Saves the general settings dialog. It rebuilds settings.flags and themeFlags from the checkboxes
 * and spinners in settingsView, syncs them, and then decides how much of the UI must change. A
 * background change restarts the activity, which takes precedence over a panel rebuild. A change
 * in the running-tasks spinner refreshes the adapter.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.Spinner;

final class SettingsSaveTask extends ActionCallback {
    private SettingsController settings;
    
    SettingsSaveTask(SettingsController settings, Object target){
        super(target, null);
        this.settings = settings;
    }
    
    @Override
    final int invoke(Object target, Object argument){
        // The bottom-aligned bit is read before the reset to detect a change. For example, if 8
        // was set and the box is now unchecked, bit 1 is set and the layout is rebuilt.
        boolean orSavedItems = FlagUtils.hasFlag(settings.flags, 8);
        
        // Both words start from zero, so any bit not set again below is lost on save.
        settings.flags = 0;
        settings.themeFlags = 0;
        // 1 - перестроить панели, 2 - перезапустить активность
        int flags = 0;
        if (settings.isChecked(R.id.set_bottom_aligned_items)){
        	settings.flags |= 8;
        }
        if (orSavedItems != 
        	       (FlagUtils.hasFlag(settings.flags, 8)))
        {
        	flags |= 1;
        }
        if (settings.isChecked(R.id.set_key_HomeSwitchTasks)){
        	settings.flags |= 4;
        }
        if (settings.isChecked(R.id.set_toolUnblock)){
        	settings.flags |= 1;
        }
        if (settings.isChecked(R.id.set_saveTasks)){
        	settings.flags |= 0x10;
        }
        if (settings.isChecked(R.id.set_showMemApps)){
        	settings.themeFlags |= 1;
        }
        if (settings.isChecked(R.id.set_showMemTasks)){
        	settings.themeFlags |= 4;
        }
        if (settings.isChecked(R.id.set_showAppMemTasks)){
        	settings.themeFlags |= 0x20;
        }
        if (settings.isChecked(R.id.set_showAppMemAppList)){
        	settings.themeFlags |= 8;
        }
        
        Spinner s = (Spinner) settings.settingsView
	      	.findViewById(R.id.set_panelsPortrait);
        int value = s.getSelectedItemPosition();
        // A different portrait or landscape panel choice needs a rebuild, not a restart.
        if (value != settings.portPanel) {
	      	flags |= 1;
        	settings.portPanel = value;
        }
        s = (Spinner) settings.settingsView.findViewById(R.id.set_panelsLandscape);
        value = s.getSelectedItemPosition();
        if (value != settings.landPanel){
        	flags |= 1;
            settings.landPanel = value;
        }
        s = (Spinner) settings.settingsView.findViewById(R.id.set_main_background);
        value = s.getSelectedItemPosition();
        // Changing the main background needs a restart of the whole activity.
        if (value != settings.mainBackground){
            flags |= 2;
            settings.mainBackground = value;
        }
        
    	s = (Spinner) settings.settingsView.findViewById(R.id.set_showRunnedTasks);
    	value = s.getSelectedItemPosition();
    	// Position 0 sets neither bit, position 1 sets 0x20 and position 2 sets 0x40.
    	if (value == 1){
    	    settings.flags |= 0x20;
    	} else if (value == 2){
    	    settings.flags |= 0x40;
    	}
    	if (value != settings.runnedTasksMode){
    		settings.activity.updateAdapter(true);
    	}
    	
        settings.syncSettings(false);
        
        settings.activity.itemStyle.init(settings.activity);
        
        if (FlagUtils.hasFlag(flags, 2)){
            // The restart finishes this instance and starts the same component again in a new
            // task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName name = settings.activity.getComponentName();
            intent.setComponent(name);
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
            settings.activity.finish();
            settings.activity.startActivity(intent);
        } else {
        	// The rebuild runs only when no restart was requested.
        	if (FlagUtils.hasFlag(flags, 1)){
        	    settings.activity.buildLayout(true);
        	}
        }
        return 0;
    }
}
