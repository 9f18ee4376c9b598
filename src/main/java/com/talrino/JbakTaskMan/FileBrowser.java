/*
 * Lists file-system contents in a grid adapter. navigateTo with an empty path, or with the path
 * first opened from the roots list, shows a fixed list of root locations. Any other path lists
 * that directory: a ".." entry, folders as browsable entries, and files shown with the icon of the
 * app that would open them. Handler entries looked up along the way are added to the task list
 * manager's cache. loadItems does nothing, so the content changes only through navigateTo.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Collections;

public final class FileBrowser extends AppAdapterBase
{
	private File currentDir = null;
	private TextView pathView;
	/**
	 * Absolute path of the first directory opened from the roots list; navigating to it again
	 * returns to the roots. It is empty while the roots are shown.
	 */
	private String currentPath;
    private String rootPrefix;

	public FileBrowser(Context ctx)
	{
		super(ctx);

		CActProcList list = (CActProcList) ctx;
		LinearLayout tabs = (LinearLayout) list.fileGrid.getParent();
		pathView = (TextView) tabs.findViewById(R.id.file_path);
	}

	@Override
	final void loadItems()
	{
	}

	private boolean loadRoots()
	{
		pathView.setText("");
		items.clear();
		currentDir = null;
		currentPath = "";

		TaskEntry item = TaskEntry.fromFile(activity, new File("/"));
		item.label = activity.getString(R.string.fs_root);
		items.add(item);

		TaskEntry external = TaskEntry.fromFile(activity, Environment.getExternalStorageDirectory());
		external.label = activity.getString(R.string.fs_external);
		items.add(external);

		// The public DCIM, Downloads and Music folders need API level 8. Each one sits in its own
		// try, so a failure skips only that entry.
		if (Build.VERSION.SDK_INT >= 8)
		{
			try
			{
				TaskEntry dcim = TaskEntry.fromFile(activity,
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
				dcim.label = activity.getString(R.string.fs_dcim);
				items.add(dcim);
			}
			catch (Exception ignored)
			{
			}
			try
			{
				TaskEntry downloads = TaskEntry.fromFile(activity,
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
				downloads.label = activity.getString(R.string.fs_downloads);
				items.add(downloads);
			}
			catch (Exception ignored)
			{
			}
			try
			{
				TaskEntry music = TaskEntry.fromFile(activity,
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
				music.label = activity.getString(R.string.fs_music);
				items.add(music);
			}
			catch (Exception ignored)
			{
			}
		}

		notifyDataSetChanged();

		return true;
	}

	public final boolean navigateTo(String path)
	{
		if (path.length() == 0 || path.equals(currentPath))
			return loadRoots();

		File dir = new File(path);
		File[] files;

		try
		{
			files = dir.listFiles();
			// listFiles returns null when the path is not a readable directory, and the view is
			// then left unchanged.
			if (files == null)
				return false;
		}
		catch (Exception e)
		{
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
			return false;
		}

		pathView.setText(path);
		items.clear();

		boolean isRoot = false;
		// currentDir is null only right after the roots list, so the first directory opened from
		// there is remembered as currentPath.
		if (currentDir == null)
		{
			isRoot = true;
			currentPath = dir.getAbsolutePath();
			rootPrefix = "";
		}

		currentDir = dir;
		// At that first directory or at "/", the up entry gets a null path. upEntry stores this as
		// an empty packageName, the value navigateTo answers with the roots.
		if (isRoot || currentDir.getAbsolutePath().equals("/"))
		{
			items.add(TaskEntry.upEntry(activity, null));
		}
		else
		{
			File parent = currentDir.getParentFile();
			if (parent != null)
				items.add(TaskEntry.upEntry(activity, parent));
		}

		MimeTypeMap mime = MimeTypeMap.getSingleton();

		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			TaskEntry item = null;
			if (file.isDirectory())
			{
				item = TaskEntry.fromFile(activity, file);
				items.add(item);
				continue;
			}

			item = new TaskEntry();
			item.label = file.getName();
			item.icon = activity.itemStyle.getIcon(R.drawable.file);

			item.flags |= 0x10;
			item.packageName = file.getAbsolutePath();

			String type = AppUtils.getMimeType(file, mime);
			if (type == null)
			{
				items.add(item);
				continue;
			}

			PackageManager pm = packageManager;
			TaskListManager taskManager = activity.taskListManager;

			ComponentName handler = AppUtils.findHandler(pm, file, type);
			Drawable icon = null;

			if (handler != null)
			{
				// Reuses the cached app entry's icon. Otherwise the handler is loaded once and
				// cached for later files.
				TaskEntry cached = taskManager.findApp(handler);
				if (cached != null)
					icon = cached.icon;
				else
				{
					TaskEntry loaded = AppUtils.loadEntry(pm, handler);
					if (loaded != null)
					{
						taskManager.addApp(loaded);
						icon = loaded.icon;
					}
				}
			}

			if (icon != null)
				item.icon = icon;

			items.add(item);
		}

		Collections.sort(items, new AppItemComparator(this));
		notifyDataSetChanged();

		return true;
	}
}
