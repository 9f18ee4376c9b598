/*
 * Opens the system accessibility settings from the activity held by the given settings controller,
 * and flags that activity so its current screen is kept while the user is away.
 */
package com.talrino.JbakTaskMan;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class AccessibilityClickListener implements View.OnClickListener {
    private SettingsController settings;
    
    AccessibilityClickListener(SettingsController settings){
        this.settings = settings;
    }
    
    @Override
    public final void onClick(View v){
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // The current screen is kept while the system accessibility settings are open.
        settings.activity.actionFlags |= CActProcList.EStateKeepView;
        settings.activity.startActivity(intent);
    }
}
