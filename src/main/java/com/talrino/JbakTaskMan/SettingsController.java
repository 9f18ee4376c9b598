/*
 * Holds the app's settings in fields and builds the settings screen from them. Settings are loaded
 * from and saved to the APP_SETTINGS row of tBinary as one serialized Intent whose extras carry
 * each value. The constructor looks up two reflective methods and loads the settings at once.
 * syncSettings(false) writes the fields back, applies theme and sizes to the activity's item
 * style, and broadcasts the same Intent. buildView must run before isChecked, bindPreview or
 * refreshDesktopAlert, since they look up views in settingsView.
 */
package com.talrino.JbakTaskMan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

public final class SettingsController
{
	CActProcList activity;
	AlertDialog dialog;
	/**
	 * Bit field: bit 2 picks the default home-key assignment on load, bits 32 and 64 pick the
	 * running-tasks mode, and bits 1, 4, 8 and 16 back checkboxes in the settings view.
	 */
	int flags = 0;
	/**
	 * Bits 1, 4, 8 and 0x20 back the memory display checkboxes; on save, the whole value becomes
	 * the item style flags.
	 */
	int themeFlags = 0;
	int portPanel = 0;
	int landPanel = 0;
	int iconSize = 0;
	int fontSize = 0;
	/**
	 * Stays 1 when no stored value exists.
	 */
	int appSort = 1;
	int mainBackground;
	Method primaryMethod;
	private Method secondaryMethod;
	private int pendingFlag = 0;
	Intent homeIntent = null;
	Intent homeLongIntent = null;
	Intent homeDoubleIntent = null;
	/**
	 * 0, or 1 for flag 32, or 2 for flag 64, as selected in the running-tasks spinner.
	 */
	int runnedTasksMode;
	View settingsView;

	public SettingsController(CActProcList clpl)
	{
		activity = clpl;
		primaryMethod = TaskUtils.findKillBackgroundMethod();
		secondaryMethod = TaskUtils.findMovePackageMethod();
		syncSettings(true);
	}

	/**
	 * With updateComp set, returns the first home activity that is not from this package. Without
	 * it, returns the system's default home, or null when the resolver chooser answers because no
	 * default is set. Both paths return null when nothing fits.
	 */
	static ComponentName findHomeComponent(boolean updateComp, Context context)
	{
		Intent startIntent = new Intent(Intent.ACTION_MAIN, null);
		startIntent.addCategory(Intent.CATEGORY_HOME);
		startIntent.addCategory(Intent.CATEGORY_DEFAULT);

		if (updateComp)
		{
			List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(startIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo t: appList)
			{
				if (t.activityInfo.packageName.equals(context.getPackageName()))
					continue;
				else
					return new ComponentName(t.activityInfo.packageName, t.activityInfo.name);
			}
		}
		else
		{
			ResolveInfo foundResolver = context.getPackageManager().resolveActivity(startIntent, PackageManager.MATCH_DEFAULT_ONLY);

			if (foundResolver != null)
			{
				String name = foundResolver.activityInfo.name;
				if (name.contains("ResolverActivity"))
					return null;
				return new ComponentName(foundResolver.activityInfo.packageName, name);
			}
		}
		return null;
	}

	final void refreshDesktopAlert()
	{
		// respond 0 hides the alert. 1 reports that no default home exists while a tap or
		// double-tap target is set. 2 reports that another app is the default and conflicts with
		// the targets, and also shows the clear button.
		int respond = 0;

		ComponentName comp = findHomeComponent(false, activity);
		if (comp == null)
		{
			if ((homeIntent != null) || (homeDoubleIntent != null))
				respond = 1;
		}
		else
		{
			// Example: launcher X is the default, homeIntent targets X and no double-tap target is
			// set, so respond stays 0. If homeIntent targeted Y, or any double-tap target existed,
			// respond would be 2. When this activity is itself the default, respond stays 0.
			if (!comp.equals(activity.getComponentName()))
				if (((homeIntent != null) && !comp.equals(homeIntent.getComponent())) || (homeDoubleIntent != null))
					respond = 2;
		}

		TextView defaultAlert = (TextView) settingsView.findViewById(R.id.set_key_default_desktop_alert);
		ViewGroup.LayoutParams params = defaultAlert.getLayoutParams();
		String alert = "";

		Button bt = (Button) settingsView.findViewById(R.id.set_key_clear_def_desktop);
		ViewGroup.LayoutParams btPar = bt.getLayoutParams();
		switch (respond)
		{
			case 1:
			{
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				btPar.height = 0;
				alert = activity.getString(R.string.set_key_default_desktop_alert) + activity.getString(R.string.set_key_none_desktop);
			}
				break;
			case 2:
			{
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				btPar.height = ViewGroup.LayoutParams.MATCH_PARENT;
				alert = activity.getString(R.string.set_key_default_desktop_alert) + activity.getString(R.string.set_key_clear_default_desktopAlert);
				bt.setOnClickListener(new TaskHolder(this));
			}
				break;
			default:
			{
				params.height = 0;
				btPar.height = 0;
				alert = "";
			}
		}

		defaultAlert.setText(alert);
		// The changed params are set back on each view so the new heights take effect.
		bt.setLayoutParams(btPar);
		defaultAlert.setLayoutParams(params);
	}

	final void bindPreview(int viewResource, ComponentName item)
	{
		LinearLayout previewView = (LinearLayout) settingsView.findViewById(viewResource);
		ImageView preview = (ImageView) previewView.findViewById(R.id.app_preview_icon);
		TextView label = (TextView) previewView.findViewById(R.id.app_preview_text);
		Drawable icon;
		String title;
		// A null component shows the "none" icon and label; one that does not resolve falls back
		// to the system default activity icon and "<not found>".
		if (item == null)
		{
			icon = activity.getResources().getDrawable(R.drawable.block_blue);
			title = activity.getString(R.string.set_key_actNone);
		}
		else
		{
			TaskEntry entry = TaskEntry.fromComponent(activity, activity.getPackageManager(), item, null);
			if (entry != null)
			{
				icon = entry.icon;
				title = entry.label;
			}
			else
			{
				PackageManager manager = activity.getPackageManager();
				icon = manager.getDefaultActivityIcon();
				title = "<not found>";
			}
		}
		icon.setBounds(0, 0, preview.getWidth(), preview.getHeight());
		preview.setImageDrawable(icon);
		label.setText(title);
		// Each preview update rechecks the default-desktop alert, since the alert depends on the
		// same home intents.
		refreshDesktopAlert();
	}

	static Intent readIntentExtra(String field, Intent obj)
	{
		// Nested intents are stored as byte-array extras and decoded through DatabaseHelper.
		return DatabaseHelper.intentFromBytes(obj.getByteArrayExtra(field));
	}

	static Intent readSettingsIntent(DatabaseHelper db)
	{
		Intent intent = null;
		// Only the first matching row is read, and its blob comes from column index 1; with no
		// row, null is passed to intentFromBytes.
		Cursor cursor = db.db.query("tBinary", null, "name = '" + "APP_SETTINGS" + "'", null, null, null, null);
		byte[] data = null;
		if (cursor.moveToFirst())
		{
			data = cursor.getBlob(1);
		}
		cursor.close();
		intent = DatabaseHelper.intentFromBytes(data);
		return intent;
	}

	final void syncSettings(boolean load)
	{
		DatabaseHelper db = activity.dbHelper;
		if (load)
		{
			Intent settings = readSettingsIntent(db);
			// With no stored settings, the fields keep their initial values.
			if (settings != null)
			{
				flags = settings.getIntExtra("Flags", 0);
				themeFlags = settings.getIntExtra("ThemeFlags", 0);
				portPanel = settings.getIntExtra("PortPan", 0);
				landPanel = settings.getIntExtra("LandPan", 0);
				iconSize = settings.getIntExtra("IconSize", 0);
				fontSize = settings.getIntExtra("FontSize", 0);
				mainBackground = settings.getIntExtra("MainBack", 0);
				appSort = settings.getIntExtra("AppSort", 1);
				homeIntent = readIntentExtra("IntentH", settings);
				homeLongIntent = readIntentExtra("IntentLH", settings);
				homeDoubleIntent = readIntentExtra("IntentDH", settings);

				// With no stored tap target, flag bit 2 decides the defaults. If it is set, the
				// tap goes to another home app, the long tap goes to the launcher intent from
				// AccessService, and the XOR then clears the bit; if unset, the two are swapped.
				// Example: flags 6 takes the first case and leaves flags 4.
				if (homeIntent == null)
				{
					int defFlag = 2;
					if ((flags & defFlag) > 0)
					{
						homeIntent = new Intent(Intent.ACTION_MAIN);
						homeIntent.setComponent(findHomeComponent(true, activity));
						homeLongIntent = AccessService.buildLauncherIntent(activity);
						flags ^= defFlag;
					}
					else
					{
						homeIntent = AccessService.buildLauncherIntent(activity);
						homeLongIntent = new Intent(Intent.ACTION_MAIN);
						homeLongIntent.setComponent(findHomeComponent(true, activity));
					}
				}
			}
		}
		else
		{
			Intent settings = new Intent();
			settings.putExtra("Flags", flags);
			settings.putExtra("ThemeFlags", themeFlags);
			settings.putExtra("PortPan", portPanel);
			settings.putExtra("LandPan", landPanel);
			settings.putExtra("IconSize", iconSize);
			settings.putExtra("FontSize", fontSize);
			settings.putExtra("MainBack", mainBackground);
			settings.putExtra("AppSort", appSort);

			// Apply settings
			activity.itemStyle.flags=themeFlags;
			if(iconSize > 0)activity.itemStyle.iconSize = iconSize;
			if(fontSize > 0)activity.itemStyle.textSize = fontSize;

			// The home intents are serialized into byte extras before the whole settings Intent is
			// itself serialized.
			settings.putExtra("IntentH", DatabaseHelper.intentToBytes(homeIntent));
			settings.putExtra("IntentLH", DatabaseHelper.intentToBytes(homeLongIntent));
			settings.putExtra("IntentDH", DatabaseHelper.intentToBytes(homeDoubleIntent));
			byte[] data = DatabaseHelper.intentToBytes(settings);
			// The old row is deleted before the insert, so a single APP_SETTINGS row remains.
			db.db.execSQL("DELETE FROM tBinary WHERE name = '" + "APP_SETTINGS" + "'");
			SQLiteStatement statement = db.db.compileStatement("INSERT INTO tBinary VALUES(?,?)");
			statement.bindString(1, "APP_SETTINGS");
			statement.bindBlob(2, data);
			statement.executeInsert();
			statement.close();
			// The broadcast carries the same extras that were stored, including the serialized
			// home intents.
			activity.sendBroadcast(settings.setAction("com.talrino.JbakTaskMan.BROADCAST_CFG"));
		}
	}

	/**
	 * Works only after buildView has set settingsView, and the view must be a CheckBox.
	 */
	final boolean isChecked(int viewResource)
	{
		return ((CheckBox) settingsView.findViewById(viewResource)).isChecked();
	}

	final View buildView()
	{
		settingsView = activity.getLayoutInflater().inflate(R.layout.settings_view, null);
		LinearLayout serviceState = (LinearLayout) settingsView.findViewById(R.id.warn_AccessService);
		TextView serviceWarn = (TextView) settingsView.findViewById(R.id.warn_Service);
		serviceWarn.setText(String.format(activity.getString(R.string.set_serviceWarn), activity.getString(R.string.service_name)));
		Button b = (Button) settingsView.findViewById(R.id.launch_Accessibility);
		// The settings view is pushed together with a SettingsSaveTask, and pendingFlag starts at
		// 0 for this new view.
		activity.pushView(6, settingsView, new SettingsSaveTask(this, activity));
		pendingFlag = 0;
		b.setOnClickListener(new AccessibilityClickListener(this));
		b = (Button) settingsView.findViewById(R.id.set_appearance);
		b.setOnClickListener(new AppearanceDialogListener(this));
		
		boolean accessServiceEnabled = false;
		AccessibilityManager manager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// The warning panel collapses only when the accessibility manager is enabled and lists
		// this package's AccessService as enabled.
		if(manager.isEnabled())
		{
			List<ServiceInfo> list = manager.getAccessibilityServiceList();
			String pkgName = activity.getPackageName();
			ComponentName ownService = new ComponentName(pkgName, pkgName + ".AccessService");
			// Check if our accessibility service enabled
			for(int i = list.size()-1; i >= 0; i--)
			{
				ServiceInfo service = list.get(i);
				if(service.packageName.equals(pkgName)
						&& service.name.equals(ownService.getClassName()))
				{
					accessServiceEnabled = service.enabled;
					break;
				}
			}
		}
		if (accessServiceEnabled)
		{
			serviceState.getLayoutParams().height = 0;
		}

		// One listener serves all three home-key buttons and tells them apart by view id.
		HomeAppClickListener hApl = new HomeAppClickListener(this);

		settingsView.findViewById(R.id.set_key_HomeClickAP).setOnClickListener(hApl);
		settingsView.findViewById(R.id.set_key_HomeLongClickAP).setOnClickListener(hApl);
		settingsView.findViewById(R.id.set_key_HomeDoubleClickAP).setOnClickListener(hApl);

		// A missing intent shows as the "none" preview.
		bindPreview(R.id.set_key_HomeClickAP, homeIntent == null ? null : homeIntent.getComponent());
		bindPreview(R.id.set_key_HomeLongClickAP, homeLongIntent == null ? null : homeLongIntent.getComponent());
		bindPreview(R.id.set_key_HomeDoubleClickAP, homeDoubleIntent == null ? null : homeDoubleIntent.getComponent());

		// Stored panel and background values are used directly as spinner positions.
		Spinner spin = (Spinner) settingsView.findViewById(R.id.set_panelsPortrait);
		spin.setSelection(portPanel);
		spin = (Spinner) settingsView.findViewById(R.id.set_panelsLandscape);
		spin.setSelection(landPanel);
		spin = (Spinner) settingsView.findViewById(R.id.set_main_background);
		spin.setSelection(mainBackground);

		// Flag 32 wins when both 32 and 64 are set.
		if (FlagUtils.hasFlag(flags, 32))
		{
			runnedTasksMode = 1;
		}
		else if (FlagUtils.hasFlag(flags, 64))
		{
			runnedTasksMode = 2;
		}
		else
			runnedTasksMode = 0;

		spin = (Spinner) settingsView.findViewById(R.id.set_showRunnedTasks);
		spin.setSelection(runnedTasksMode);

		CheckBox check;

		check = (CheckBox) settingsView.findViewById(R.id.set_key_HomeSwitchTasks);
		check.setChecked((flags & 4) > 0);

		check = (CheckBox) settingsView.findViewById(R.id.set_toolUnblock);
		check.setChecked((flags & 1) > 0);

		check = (CheckBox) settingsView.findViewById(R.id.set_bottom_aligned_items);
		check.setChecked((flags & 8) > 0);

		check = (CheckBox) settingsView.findViewById(R.id.set_showMemTasks);
		check.setChecked((themeFlags & 4) > 0);

		check = (CheckBox) settingsView.findViewById(R.id.set_showMemApps);
		check.setChecked((themeFlags & 1) > 0);

		check = (CheckBox) settingsView.findViewById(R.id.set_showAppMemTasks);
		check.setChecked((themeFlags & 0x20) > 0);

		check = (CheckBox) settingsView.findViewById(R.id.set_showAppMemAppList);
		check.setChecked((themeFlags & 8) > 0);

		check = (CheckBox) settingsView.findViewById(R.id.set_saveTasks);
		check.setChecked((flags & 0x10) > 0);
		
		return settingsView;
	}
}
