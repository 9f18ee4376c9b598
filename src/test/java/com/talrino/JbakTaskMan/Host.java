/*
 * Helpers that set up a fake device through Robolectric shadows and drive CActProcList as a user
 * would. The setup helpers are install, recent, running, processes and the ProcessMemory shadow;
 * the action helpers are start, tap, longPress, press, choose and menu. Every action helper idles
 * the main looper afterwards, so posted work has run before a test asserts. Grid items are found
 * by the label of their TaskEntry, so labels, find, tap and longPress all assume that every
 * adapter item is a TaskEntry.
 */
package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Sets up the phone the app runs on through Robolectric's shadows, and drives the app as a user. */
final class Host {
	/**
	 * Every shadow is set through this application context, so the activity sees the same package
	 * manager and activity manager that the helpers change.
	 */
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs an app with one launcher activity and a solid icon. */
	static ComponentName install(String pkg, String label, IntentFilter... more) {
		// The launcher activity's class is the package name plus ".Main", for example
		// org.maps.Main.
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.nonLocalizedLabel = label;
		app.publicSourceDir = "/nowhere/" + pkg + ".apk";
		ActivityInfo act = new ActivityInfo();
		act.packageName = pkg;
		act.name = c.getClassName();
		act.applicationInfo = app;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "2.5";
		info.applicationInfo = app;
		info.requestedPermissions = new String[] { "android.permission.INTERNET" };
		ShadowPackageManager spm = shadowOf(context().getPackageManager());
		spm.installPackage(info);
		spm.addOrUpdateActivity(act);
		// Every installed app gets a MAIN/LAUNCHER filter, so it shows up in launcher queries. Any
		// extra filters let a test make the app a VIEW handler too.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(c, launcher);
		for (IntentFilter f : more)
			spm.addIntentFilterForActivity(c, f);
		BitmapDrawable icon = new BitmapDrawable(context().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		// The same drawable serves as both the activity icon and the application icon.
		spm.addActivityIcon(c, icon);
		spm.setApplicationIcon(pkg, icon);
		return c;
	}

	/** Makes the given apps the recent tasks, newest first. */
	static void recent(ComponentName... apps) {
		// The list keeps the order of the arguments, which stands for newest first.
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		for (ComponentName c : apps) {
			ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
			t.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(c);
			tasks.add(t);
		}
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
	}

	/** Makes the given apps the running tasks. */
	static void running(ComponentName... apps) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		for (ComponentName c : apps) {
			ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
			t.baseActivity = c;
			t.numRunning = 1;
			tasks.add(t);
		}
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** Serves the process memory that Robolectric's host lacks: 1 MB for each process. */
	@Implements(ActivityManager.class)
	public static class ProcessMemory extends ShadowActivityManager {
		/**
		 * Returns one MemoryInfo per pid with dalvikPss set to 1024, which is 1 MB in kilobytes.
		 * An empty pids array gives an empty result.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				out[i] = new Debug.MemoryInfo();
				out[i].dalvikPss = 1024;
			}
			return out;
		}
	}

	/** Gives the processes that run the given packages, one each. */
	static void processes(String... pkgs) {
		// Process ids are 100 plus the index, so the second package gets pid 101. Each process
		// lists only its own package.
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (int i = 0; i < pkgs.length; i++) {
			ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkgs[i], 100 + i, new String[] { pkgs[i] });
			list.add(p);
		}
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}

	static ActivityController<CActProcList> controller() {
		// AsyncTasks run inline on the calling thread, so their results are in place when setup
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The host's clock starts at the epoch; a phone's shows the date.
		SystemClock.setCurrentTimeMillis(1765000000000L);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start, resume and becoming visible before the
		// looper is idled.
		ActivityController<CActProcList> c = Robolectric.buildActivity(CActProcList.class, intent).setup();
		idle();
		return c;
	}

	/** Starts the app the way the launcher does. */
	static CActProcList start() {
		return controller().get();
	}

	/**
	 * Runs the tasks queued on the paused main looper, including posts made by the action just
	 * taken.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> labels(AdapterView<?> grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(((TaskEntry) grid.getAdapter().getItem(i)).label);
		return out;
	}

	/**
	 * Gives -1 when no entry has the label and the first match when several do.
	 */
	static int find(AdapterView<?> grid, String label) {
		return labels(grid).indexOf(label);
	}

	static void tap(AdapterView<?> grid, String label) {
		int pos = find(grid, label);
		// Calls the grid's item-click listener directly, with no item view and id 0.
		grid.performItemClick(null, pos, 0);
		idle();
	}

	/** Long-presses an item the way the grid does: the long-click listener, then the context menu; gives the menu's ids. */
	static List<Integer> longPress(CActProcList a, AdapterView<?> grid, String label) {
		int pos = find(grid, label);
		List<Integer> ids = new ArrayList<Integer>();
		// A long-click listener that returns true has consumed the press, so no context menu is
		// built and the list comes back empty.
		if (grid.getOnItemLongClickListener().onItemLongClick(grid, null, pos, 0))
			return ids;
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		// choose later sends only a menu item id, so the entry it acts on must come from the
		// position given here.
		a.onCreateContextMenu(menu, grid, new AdapterView.AdapterContextMenuInfo(null, pos, 0));
		for (int i = 0; i < menu.size(); i++)
			ids.add(menu.getItem(i).getItemId());
		return ids;
	}

	/** Presses a button of the dialog shown last. */
	static AlertDialog press(int which) {
		// Acts on the dialog shown last, so the right dialog must be the newest one when this is
		// called.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		idle();
		return d;
	}

	static boolean choose(CActProcList a, int id) {
		// Returns what the activity's context-item handler returned.
		boolean r = a.onContextItemSelected(new RoboMenuItem(id));
		idle();
		return r;
	}

	static void menu(CActProcList a, int id) {
		// Sends the item through onMenuItemSelected with feature id 0, as if it were picked from
		// the options menu.
		a.onMenuItemSelected(0, new RoboMenuItem(id));
		idle();
	}
}
