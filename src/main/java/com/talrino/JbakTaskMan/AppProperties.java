/*
 * Builds the list of property rows for one app component inside a CActProcList activity.
 * showAppInfo looks up the package, fills the icon and title of a separate panel, then appends
 * rows for version, install-file date, package, class, activities and requested permissions. Each
 * value text can be long-clicked, which is handled by ClipboardLongClickListener.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppProperties extends LinearLayout
{

	private View.OnLongClickListener longClickListener = new ClipboardLongClickListener(this);
	/**
	 * The context must be a CActProcList; any other context makes the cast throw
	 * ClassCastException.
	 */
	public AppProperties(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		activity = (CActProcList) context;
	}
	/**
	 * Inflates one row with two text views and appends it, so rows appear in the order of the
	 * calls.
	 */
	private void addPropertyRow(String row_text,String descr)
	{
		LinearLayout row = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.app_property_row, null);

		TextView tvText = (TextView) row.findViewById(R.id.row_text);
		TextView tvDescr = (TextView) row.findViewById(R.id.row_descr);

		tvText.setText(row_text); 
		tvDescr.setText(descr); 
		tvDescr.setLongClickable(true);
		tvDescr.setOnLongClickListener(longClickListener);
		addView(row);
	}
	/**
	 * If the package is not found, appInfo stays null, only the package and class rows are added,
	 * and the icon and title in appInfoPanel are left unchanged.
	 */
	final void showAppInfo(ComponentName cmp, LinearLayout appInfoPanel)
	{
		PackageManager pm = activity.getPackageManager();
		PackageInfo appInfo = null;    		
		try
		{
			appInfo = pm.getPackageInfo(cmp.getPackageName(),
					PackageManager.GET_ACTIVITIES |
					PackageManager.GET_INTENT_FILTERS |
					PackageManager.GET_PERMISSIONS );
		}
		catch (PackageManager.NameNotFoundException e)
		{}
		if (appInfo != null)
		{
			ImageView appIcon = (ImageView)appInfoPanel.findViewById(R.id.app_icon);
			Drawable icon = appInfo.applicationInfo.loadIcon(pm);
			appIcon.setImageDrawable(icon);


			TextView appTitle = (TextView) appInfoPanel.findViewById(R.id.app_title);

			CharSequence title = appInfo.applicationInfo.loadLabel(pm);
			appTitle.setText(title);
			addPropertyRow(activity.getString(R.string.ap_version),appInfo.versionName);
			// A null publicSourceDir makes the File constructor throw, which leaves adsourceDir
			// null and skips the date row. A path that no longer exists gives lastModified 0,
			// which is shown as the epoch date.
			File adsourceDir = null;
			try
			{
				adsourceDir= new File(appInfo.applicationInfo.publicSourceDir);
			}
			catch(Exception e)
			{}
			if (adsourceDir != null)
			{
				long lastMod = adsourceDir.lastModified();
				addPropertyRow(activity.getString(R.string.ap_last_update),SimpleDateFormat.getDateTimeInstance().format(new Date(lastMod)));    					
			}

		}

		addPropertyRow(activity.getString(R.string.ap_package),cmp.getPackageName());
		addPropertyRow(activity.getString(R.string.ap_class),cmp.getClassName());
		if (appInfo != null)
		{
			// Each name is followed by a newline, so activities a.Main and a.Prefs give
			// "a.Main\na.Prefs\n", and a package with no activities gets an empty row.
			String activities = new String();

			// the arrays are null when the package declares no activities or permissions
			if (appInfo.activities != null)
			{
				for (int i = 0; i < appInfo.activities.length; i++)
				{
					ActivityInfo ai = appInfo.activities[i];

					activities = activities + ai.name + '\n';
				}
			}

			addPropertyRow(activity.getString(R.string.ap_activities),activities);
			String permissions = new String();

			if (appInfo.requestedPermissions != null)
			{
				for (int i = 0; i < appInfo.requestedPermissions.length; i++)
				{
					permissions = permissions + appInfo.requestedPermissions[i] + '\n';
				}
			}

			addPropertyRow(activity.getString(R.string.ap_permissions),permissions);
		}

	}

	CActProcList activity;

}
