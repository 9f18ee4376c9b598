package com.talrino.JbakTaskMan;

import android.content.Intent;
import android.view.View;

final class AccessibilityClickListener implements View.OnClickListener {
    private SettingsController settings;
    
    AccessibilityClickListener(SettingsController settings){
        this.settings = settings;
    }
    
    @Override
    public final void onClick(View v){
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        // stateFlags bit 1 is set before leaving for the system accessibility settings.
        settings.activity.actionFlags |= 1;
        settings.activity.startActivity(intent);
    }
}
