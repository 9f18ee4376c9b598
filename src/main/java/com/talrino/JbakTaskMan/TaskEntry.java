/*
 * One list item, with factory methods for each kind: installed activities, contacts, URLs,
 * file-system files and directories, quick-launch folders and the ".." entry. Bits in flags pick
 * the kind and how open() behaves. Bit 0x20 shows the quick-launch context menu, bits 4 or 8 open
 * a quick-launch folder by the id in the intent's "folder" extra, and any other entry is launched.
 * Icons and labels for components come from the task list manager's cache, and a package-manager
 * lookup is added to that cache on a miss.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class TaskEntry
{
	public String label;
    public Drawable icon = null;

	public String packageName;
	public Intent intent = null;

	// 1: on external storage, 0x100: system app, 4 and 8: folder entries,
	// 0x10: file system entry, 0x20: opens the context menu
	int flags = 0;

	/**
	 * Both start at -1; buildEntry sets lastModified to 0 when the APK time can't be read.
	 */
	long memorySize = -1;
	long lastModified = -1;
	LabelMeasure labelMeasure;
	
	public TaskEntry()
	{
	}
	

	
	public TaskEntry(CActProcList ctx, PackageManager pm,
		ComponentName component, Intent intent, String label)
	{
		this.component = component;
		if (this.component != null)
			this.packageName = this.component.getPackageName();
		this.intent = intent;
		this.label = label;

		// On a cache miss the entry is loaded and added, so later lookups for the same component
		// reuse it.
		TaskEntry appEntry = ctx.taskListManager.findApp(this.component);
		if (appEntry == null)
		{
			appEntry = AppUtils.loadEntry(pm, this.component);
			if (appEntry != null)
				ctx.taskListManager.addApp(appEntry);
		}

		if (appEntry != null)
		{
			this.icon = appEntry.icon;
			if (this.label == null)
				this.label = appEntry.label;

			// Only bits 1 and 0x100 are copied, so folder and file bits never come from the app
			// entry.
			if ((appEntry.flags & 1) > 0)
				this.flags |= 1;
			if ((appEntry.flags & 0x100) > 0)
				this.flags |= 0x100;
		}
	}

	/**
	 * Shallow copy: intent and icon are shared with the source, and memorySize, lastModified and
	 * labelMeasure are not copied.
	 */
	public TaskEntry(TaskEntry other)
	{
		this.label = other.label;
		this.component = other.component;
		this.packageName = other.packageName;
		this.intent = other.intent;
		this.icon = other.icon;
		this.flags = other.flags;
	}

	public static Intent folderIntent(long folderId)
	{
		Intent intent = new Intent();
		intent.putExtra("folder", folderId);
		return intent;
	}

	public static TaskEntry fromContact(Context ctx, Uri contactUri)
	{
		String contactId = contactUri.getLastPathSegment();

		Cursor cursor = null;
		try
		{
			// Reads display name and photo id from ContactsContract.Data rows whose contact id is
			// the URI's last path segment. Returns null if the query throws, finds no row or finds
			// no name.
			String sel = ContactsContract.Data.CONTACT_ID + "=?";
			String[] args, columns;
			final String DISPLAY_NAME, PHOTO_ID;

			DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
			PHOTO_ID = ContactsContract.Contacts.PHOTO_ID;
			columns = new String[] { DISPLAY_NAME, PHOTO_ID };
			args = new String[] { contactId };

			ContentResolver cr = ctx.getContentResolver();
			cursor = cr.query(ContactsContract.Data.CONTENT_URI, columns, sel,
				args, null);
		}
		catch (Exception ignored)
		{
			return null;
		}

		if (!cursor.moveToFirst())
		{
			cursor.close();
			return null;
		}

		TaskEntry entry = new TaskEntry();
		entry.label = cursor.getString(0);
		int photoId = cursor.getInt(1);
		cursor.close();
		if (entry.label == null)
			return null;

		entry.packageName = contactUri.toString();
		// A photo id of 0 falls back to the stock info icon. If reading the photo throws, the icon
		// stays null.
		if (photoId != 0)
		{
			Uri contactUriById = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI,
				Long.parseLong(contactId));
			try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
					ctx.getContentResolver(), contactUriById))
			{
				entry.icon = new BitmapDrawable(BitmapFactory.decodeStream(in));
			}
			catch (IOException ignored)
			{
			}
		}
		else
			entry.icon = new BitmapDrawable(BitmapFactory.decodeResource(
				ctx.getResources(), android.R.drawable.ic_dialog_info));

		String tableUri = "";
		// Before API level 5 the view intent points at the old Contacts.People table, from then on
		// at ContactsContract.Contacts. In both cases the contact id is appended as the last path
		// segment.
		if (Build.VERSION.SDK_INT < 5)
			tableUri = Contacts.People.CONTENT_URI.toString();
		else
			tableUri = ContactsContract.Contacts.CONTENT_URI.toString();
		String uri = tableUri + "/" + contactId;
		entry.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

		return entry;
	}

	public static TaskEntry fromFile(Context ctx, File pathName)
	{
		CActProcList activity = (CActProcList) ctx;
		TaskEntry entry = new TaskEntry();
		entry.label = pathName.getName();
		entry.icon = activity.itemStyle.getIcon(R.drawable.folder);

		// 0x14 combines the file-system bit 0x10 with the folder bit 4.
		entry.flags |= 0x14;
		entry.packageName = pathName.getAbsolutePath();

		return entry;
	}

	public static TaskEntry folderEntry(Context ctx, String name, Intent intent)
	{
		TaskEntry entry = new TaskEntry();

		// The fixed "ql:folder" packageName tags quick-launch folders; the folder id lives in the
		// intent.
		entry.packageName = "ql:folder";
		entry.intent = intent;
		entry.icon = ((CActProcList) ctx).itemStyle.getIcon(R.drawable.folder);
		entry.label = name;
		entry.flags |= 4;

		return entry;
	}

	public static TaskEntry fromUrl(Context ctx, String title, String url,
		Intent customIntent)
	{
		TaskEntry entry = new TaskEntry();
		// packageName is "ql:url:" plus the URL. Without an explicit component, the first activity
		// that resolves the intent supplies the icon. Null is returned when nothing resolves or
		// the icon can't be loaded.
		entry.packageName = "ql:url:" + url;

		if (customIntent != null)
			entry.intent = customIntent;
		else
			entry.intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));

		ComponentName componentName = entry.intent.getComponent();
		if (componentName == null)
		{
			PackageManager pm = ctx.getPackageManager();

			List<ResolveInfo> resolved = pm.queryIntentActivities(
				entry.intent, 0);
			if (resolved == null || resolved.size() <= 0)
				return null;

			ResolveInfo ri = resolved.get(0);
			componentName = new ComponentName(
				ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
		}

		try
		{
			entry.icon = ctx.getPackageManager().getActivityIcon(
				componentName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}

		entry.label = title;
		return entry;
	}

	public static TaskEntry fromComponent(CActProcList list, PackageManager pm,
		ComponentName component, Intent intent)
	{
		// Returns the cached entry itself, not a copy, so a non-null intent also replaces the
		// cached entry's intent.
		TaskEntry entry = list.taskListManager.findApp(component);
		TaskEntry result = null;
		if (entry == null)
		{
			entry = AppUtils.loadEntry(pm, component);
			if (entry != null)
				list.taskListManager.addApp(entry);
		}
		if (entry != null)
		{
			result = entry;
			if (intent != null)
				entry.intent = intent;
		}
		return result;
	}

	/**
	 * If starting the intent fails, tries the launch intent of the component's package. A toast
	 * and false follow only when that also fails, which includes an intent without a component.
	 */
	public static final boolean launch(Context ctx, Intent intent)
	{
		try
		{
			ctx.startActivity(intent);
		}
		catch (Exception ignored)
		{
			try
			{
				ctx.startActivity(ctx.getPackageManager()
					.getLaunchIntentForPackage(
						intent.getComponent().getPackageName()));
			}
			catch (Exception e)
			{
				Toast.makeText(ctx, ctx.getString(R.string.app_run_error),
					Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	public static TaskEntry upEntry(Context ctx, File path)
	{
		CActProcList activity = (CActProcList) ctx;

		TaskEntry entry = new TaskEntry();
		entry.label = "..";
		entry.icon = activity.itemStyle.getIcon(R.drawable.folder_up);
		// 0x18 is the file-system bit 0x10 plus bit 8; a null path stores an empty packageName.
		entry.flags |= 0x18;
		if (path == null)
			entry.packageName = "";
		else
			entry.packageName = path.getAbsolutePath();

		return entry;
	}

	public final long getFolderId()
	{
		// Gives 0 unless bit 4 or 8 is set and an intent exists. A missing "folder" extra also
		// gives 0.
		return ((flags & 4) != 0
				|| (flags & 8) != 0) && intent != null ? intent
			.getLongExtra("folder", 0) : 0;
	}

	public final void open(Context ctx)
	{
		if ((flags & 0x20) > 0)
		{
			CActProcList activity = (CActProcList) ctx;

			activity.taskAdapter = activity.quickLaunchAdapter;
			activity.registerForContextMenu(activity.delimiterView);
			activity.delimiterView.showContextMenu();
		}
		else if ((flags & 4) > 0
			|| (flags & 8) > 0)
		{
			((CActProcList) ctx).quickLaunchAdapter.openFolder(getFolderId());
		}
		else
			launch(ctx, getLaunchIntent());
	}

	ComponentName component;

	/**
	 * Builds and caches a launcher intent for the component on first use, so changing component
	 * later leaves an existing intent as it is.
	 */
	public final Intent getLaunchIntent()
	{
		if (intent != null)
			return intent;

		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

	final Intent createShortcut(Context ctx)
	{
		Intent launchIntent = getLaunchIntent();

		// Folder shortcuts point at this activity's own component with MAIN and LAUNCHER, keeping
		// the folder extra. The cached intent object itself is changed.
		if ((flags & 4) > 0)
		{
			CActProcList activity = (CActProcList) ctx;
			launchIntent.setComponent(activity.getComponentName());
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		}

		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
		// The icon must be a BitmapDrawable for this cast to succeed.
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
			((BitmapDrawable) icon).getBitmap());
		return shortcutIntent;
	}

	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append("name=");
		sb.append(label);
		sb.append(", pkg=");
		sb.append(packageName);
		return sb.toString();

	}
	
}
