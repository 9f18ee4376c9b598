/*
 * Opens the appearance dialog. It records the main view on the activity's view stack, inflates the
 * appearance layout into settings.settingsView, and seeds its two size editors from the current
 * item style. One AppearanceSizeTask serves as the listener for both editors and applies whichever
 * value changes. The created dialog is kept in settings.dialog so that task can show it again
 * after the screen is rebuilt.
 */
package com.talrino.JbakTaskMan;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

final class AppearanceDialogListener implements View.OnClickListener {
    private SettingsController settings;
    
    AppearanceDialogListener(SettingsController settings){
        this.settings = settings;
    }
    
    @Override
    public final void onClick(View v){
        settings.activity.pushView(CActProcList.MainView, settings.activity.curView, null);
        AlertDialog.Builder builder = 
                new AlertDialog.Builder(settings.activity);
        builder.setTitle(
                settings.activity.getString(R.string.set_appearance));
        LayoutInflater inflater = settings.activity.getLayoutInflater();
        settings.settingsView = 
                inflater.inflate(R.layout.settings_appearance, null);
        IntEditor se = (IntEditor)settings.settingsView.findViewById(R.id.set_appearanceIconSz);
        se.setValue(settings.activity.itemStyle.iconSize);
        AppearanceSizeTask sizeTask = new AppearanceSizeTask(settings);
        se.listener = sizeTask;
        se = (IntEditor)settings.settingsView.findViewById(R.id.set_appearanceTextSz);
        // textSize is truncated for the integer editor, so 14.5 shows as 14.
        se.setValue((int)settings.activity.itemStyle.textSize);
        se.listener = sizeTask;
        builder.setView(settings.settingsView);
        settings.dialog = builder.create();
        settings.dialog.show(); 
    }
}
