/*
 * Robolectric tests of the task grid of CActProcList. Recent, running and process lists are faked
 * through Host, and process memory through the Host.ProcessMemory shadow. The stored flag word
 * switches which list is shown, and an item-style flag gates the per-app memory. The long-press
 * menu on a task kills, switches, opens details, adds to quick launch or opens the info screen.
 */
package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ProcessMemory.class)
public class TasksTest {
	private ActivityManager am() {
		return (ActivityManager) Host.context().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Stores the flag word so that the next updateAdapter call sees it.
	 */
	private static void setFlags(CActProcList a, int flags) {
		a.settings.flags = flags;
		a.settings.syncSettings(false);
	}

	@Test
	public void runningTasksReplaceRecentWhenSetAndMergeProcessesForTwo() {
		ComponentName mail = Host.install("org.mail", "Mail");
		ComponentName maps = Host.install("org.maps", "Maps");
		Host.install("org.music", "Music");
		Host.recent(mail);
		Host.running(maps);
		Host.processes("org.music");
		CActProcList a = Host.start();
		// With no flags, only the recent task is listed.
		assertEquals(Arrays.asList("Mail"), Host.labels(a.taskGrid));

		setFlags(a, 32);
		a.updateAdapter(false);
		Host.idle();
		// Flag 32 switches the adapter to mode 16, which shows running tasks only.
		assertEquals(16, a.currentAdapter.mode);
		assertEquals(Arrays.asList("Maps"), Host.labels(a.taskGrid));

		setFlags(a, 64);
		a.updateAdapter(false);
		Host.idle();
		// Flag 64 adds apps that have only processes, after the running tasks.
		assertEquals(Arrays.asList("Maps", "Music"), Host.labels(a.taskGrid));
	}

	@Test
	public void memoryOfEachAppIsShownWhenItsSettingIsOn() {
		ComponentName maps = Host.install("org.maps", "Maps");
		Host.running(maps);
		Host.processes("org.maps", "org.maps");
		CActProcList a = Host.start();
		a.settings.themeFlags = 0x20;
		setFlags(a, 32);
		a.updateAdapter(false);
		Host.idle();
		TaskEntry e = (TaskEntry) a.taskGrid.getAdapter().getItem(0);
		// The two org.maps processes together give 2 MiB.
		assertEquals(2 * 1024 * 1024L, e.memorySize);
		assertTrue(a.itemStyle.hasFlag(a.currentAdapter.mode));
		a.settings.themeFlags = 0;
		a.settings.syncSettings(false);
		// Clearing themeFlags and syncing turns off the memory style for the current mode.
		assertFalse(a.itemStyle.hasFlag(a.currentAdapter.mode));
	}

	@Test
	public void taskMenuKillsByTheKillMethodAndSwitchesAndOpensDetails() {
		ComponentName mail = Host.install("org.mail", "Mail");
		Host.recent(mail);
		CActProcList a = Host.start();
		List<Integer> ids = Host.longPress(a, a.taskGrid, "Mail");
		// The menu order is fixed: select, add to quick launch, kill, details, rules, info.
		assertEquals(Arrays.asList(R.id.cm_tasks_select, R.id.cm_tasks_add_quick_launch, R.id.cm_tasks_kill,
				R.id.cm_tasks_details, R.id.cm_tasks_rules, R.id.cm_tasks_info), ids);
		Host.choose(a, R.id.cm_tasks_kill);
		// Kill goes through killBackgroundProcesses, which the shadow records by package.
		assertEquals("org.mail", shadowOf(am()).getBackgroundPackage());

		Host.choose(a, R.id.cm_tasks_select);
		assertEquals(mail, shadowOf(a).getNextStartedActivity().getComponent());
		Host.choose(a, R.id.cm_tasks_details);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:org.mail", details.getDataString());
		Host.choose(a, R.id.cm_tasks_add_quick_launch);
		// Quick launch keeps its leading Add item before the added app.
		assertEquals(Arrays.asList("Add", "Mail"), Host.labels(a.quickLaunchGrid));
	}

	@Test
	public void infoScreenListsTheAppAndCopiesAValue() {
		ComponentName mail = Host.install("org.mail", "Mail");
		Host.recent(mail);
		CActProcList a = Host.start();
		Host.longPress(a, a.taskGrid, "Mail");
		Host.choose(a, R.id.cm_tasks_info);
		assertEquals(CActProcList.PropertiesView, a.curViewType);
		AppProperties table = (AppProperties) a.findViewById(R.id.table_app_properties);
		assertEquals("Mail", ((TextView) a.findViewById(R.id.app_title)).getText().toString());
		// Pairs of row title and value, where null marks a value that is not checked.
		String[] want = { "Version", "2.5", "Last update", null, "Package", "org.mail", "Class", "org.mail.Main",
				"Activities", "org.mail.Main\n", "Permissions", "android.permission.INTERNET\n" };
		assertEquals(6, table.getChildCount());
		for (int i = 0; i < 6; i++) {
			LinearLayout row = (LinearLayout) table.getChildAt(i);
			assertEquals(want[2 * i], ((TextView) row.findViewById(R.id.row_text)).getText().toString());
			if (want[2 * i + 1] != null)
				assertEquals(want[2 * i + 1], ((TextView) row.findViewById(R.id.row_descr)).getText().toString());
		}
		TextView pkg = (TextView) table.getChildAt(2).findViewById(R.id.row_descr);
		// A long click on a value copies it to the clipboard.
		assertTrue(pkg.performLongClick());
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("org.mail", clip.getText().toString());

		a.onBackPressed();
		assertEquals(CActProcList.MainView, a.curViewType);
	}
}
