/*
 * Static helpers that turn package-manager lookups into TaskEntry objects and work out file types.
 * findHandler picks a default activity that views a file, loadEntry and buildEntry fill an entry's
 * label, icon, flag bits and APK time, and getMimeType maps a file to a MIME type.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;

public final class AppUtils
{
	public static ComponentName findHandler(PackageManager pm, File path,
		String mimeType)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(path), mimeType);

		final int flags = PackageManager.MATCH_DEFAULT_ONLY
			| PackageManager.GET_RESOLVED_FILTER;
		List<ResolveInfo> resolved = pm.queryIntentActivities(intent, flags);

		ComponentName result = null;
		for (int i = 0; i < resolved.size(); ++i)
		{
			ResolveInfo info = resolved.get(i);
			// Skips matches whose intent filter also declares ACTION_SEND; GET_RESOLVED_FILTER is
			// requested so that info.filter is filled. Returns null when no other match exists.
			if (!info.filter.hasAction(Intent.ACTION_SEND))
			{
				result = new ComponentName(info.activityInfo.packageName,
					info.activityInfo.name);
				break;
			}
		}

		return result;
	}

	public static Intent launcherIntent()
	{
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	public static final TaskEntry loadEntry(PackageManager pm,
		ComponentName component)
	{
		// Returns null for a null component or when the activity can't be looked up, for example
		// after the package is removed.
		if (component == null)
			return null;

		ActivityInfo info;
		try
		{
			info = pm.getActivityInfo(component, 0);
		}
		catch (Exception ignored)
		{
			return null;
		}

		return buildEntry(pm, component, info);
	}

	private static TaskEntry buildEntry(PackageManager pm,
		ComponentName component, ActivityInfo info)
	{
		TaskEntry entry = new TaskEntry();

		entry.packageName = component.getPackageName();
		try
		{
			entry.icon = pm.getActivityIcon(component);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			entry.icon = pm.getDefaultActivityIcon();
		}

		// Prefers the activity's own label resource; when getText finds nothing, the application
		// label is used instead.
		CharSequence text = pm.getText(entry.packageName, info.labelRes,
			info.applicationInfo);
		if (text != null)
			entry.label = text.toString();
		else
			entry.label = pm.getApplicationLabel(info.applicationInfo).toString();

		// Bit 1 marks apps on external storage and bit 0x100 system apps, the two bits TaskEntry
		// copies from cached entries.
		if (FlagUtils.hasFlag(info.applicationInfo.flags, ApplicationInfo.FLAG_EXTERNAL_STORAGE))
			entry.flags |= 1;
		if (FlagUtils.hasFlag(info.applicationInfo.flags, ApplicationInfo.FLAG_SYSTEM))
			entry.flags |= 0x100;
		entry.component = component;

		// The catch maps any exception, such as a null publicSourceDir, to 0, the value
		// File.lastModified also gives for a missing file.
		try
		{
			File apkFile = new File(info.applicationInfo.publicSourceDir);
			entry.lastModified = apkFile.lastModified();
		}
		catch (Exception ignored)
		{
			entry.lastModified = 0L;
		}

		return entry;
	}

	public static String getMimeType(File file, MimeTypeMap map)
	{
		if (map == null)
			map = MimeTypeMap.getSingleton();

		String ext = "";
		String name = file.getName();
		// Takes the text after the last dot, so "a.tar.gz" gives "gz".
		int idx = name.lastIndexOf('.');
		if (idx >= 0)
			ext = name.substring(idx + 1);

		String result = map.getMimeTypeFromExtension(ext);
		if (result == null)
		{
			// Falls back to sniffing the file's first bytes, which needs a stream that supports
			// mark.
			try (InputStream in = new BufferedInputStream(new FileInputStream(file)))
			{
				result = URLConnection.guessContentTypeFromStream(in);
			}
			catch (Exception ignored)
			{
			}
		}
		// Null when neither the extension nor the content gives a type, or the file can't be read.
		return result;
	}
}
