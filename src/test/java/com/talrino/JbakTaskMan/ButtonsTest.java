/*
 * Robolectric tests of the four main-screen buttons. They cover opening system settings, showing
 * battery level from a broadcast, task selection mode with its kill buttons and the never-kill
 * rule, the running-task list behind a long press on the apps button, and the about and exit menu
 * items. The class installs Host.ProcessMemory so that process memory queries return values. Kills
 * are observed through the activity-manager shadow, which keeps only the package of the last
 * background kill.
 */
package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ProcessMemory.class)
public class ButtonsTest {
	private static CommonButton button(CActProcList a, int id) {
		return (CommonButton) a.curView.findViewById(id);
	}

	/**
	 * Returns the package last passed to killBackgroundProcesses, or null if nothing has been
	 * killed yet.
	 */
	private static String killed(CActProcList a) {
		return shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
	}

	@Test
	public void buttonsOpenSystemSettingsAndShowBattery() {
		CActProcList a = Host.start();
		button(a, R.id.buttonFullInfo).performClick();
		assertEquals("com.android.settings.TestingSettings", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		button(a, R.id.buttonDiskInfo).performClick();
		assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		// The battery level is scaled to a percentage: level 45 over scale 50 gives 45 * 100 / 50
		// = 90.
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50));
		Host.idle();
		assertEquals(90, button(a, R.id.buttonFullInfo).batteryLevel);
		assertNull(killed(a));
	}

	@Test
	public void selectionMarksTasksAndTheButtonsKillThemRespectingRules() {
		ComponentName mail = Host.install("org.mail", "Mail");
		ComponentName maps = Host.install("org.maps", "Maps");
		ComponentName music = Host.install("org.music", "Music");
		Host.running(mail, maps, music);
		CActProcList a = Host.start();
		// The same button switches selection mode on here and off at the end of the test. Idling
		// lets the task list reload in the new mode.
		button(a, R.id.buttonSelTasks).performClick();
		Host.idle();
		assertTrue(FlagUtils.hasFlag(a.actionFlags, CActProcList.EStateTaskMode));
		// The app's own process is merged in, unmarked.
		assertEquals(Arrays.asList("Mail", "Maps", "Music", "Task manager"), Host.labels(a.taskGrid));
		// Running tasks come marked; a tap takes the mark off, and Maps never gets killed.
		Host.tap(a.taskGrid, "Music");
		Host.tap(a.taskGrid, "Mail");
		// In selection mode a tap only toggles the mark and starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		Host.longPress(a, a.taskGrid, "Maps");
		Host.choose(a, R.id.cm_tasks_rules);
		((CheckBox) a.findViewById(R.id.rules_task_never_kill)).setChecked(true);
		// Back leaves the rules view and returns to the task list with its marks kept.
		a.onBackPressed();
		// At this point only Maps is marked and it is set to never kill, so this button kills
		// nothing.
		button(a, R.id.buttonFullInfo).performClick();
		assertNull(killed(a));
		Host.tap(a.taskGrid, "Music");
		// Music is marked again, so this time it is the package that gets killed.
		button(a, R.id.buttonFullInfo).performClick();
		assertEquals("org.music", killed(a));
		Host.idle();
		// Killing all reaches the unmarked ones too, down to the last entry.
		button(a, R.id.buttonDiskInfo).performClick();
		// The shadow keeps only the last kill, so after killing all, the app's own package, as the
		// last entry, is what remains recorded.
		assertEquals("com.talrino.JbakTaskMan", killed(a));

		button(a, R.id.buttonSelTasks).performClick();
		assertFalse(FlagUtils.hasFlag(a.actionFlags, CActProcList.EStateTaskMode));
	}

	@Test
	public void longPressOnAppsButtonShowsRunningTasksWithTheTaskMenu() {
		ComponentName maps = Host.install("org.maps", "Maps");
		Host.running(maps);
		CActProcList a = Host.start();
		// performLongClick returning true shows that the long-click handler consumed the press.
		assertTrue(button(a, R.id.buttonLaunchApps).performLongClick());
		Host.idle();
		assertEquals(13, a.curViewType);
		android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.filter_app_list);
		assertEquals("Running tasks", ((TextView) a.findViewById(R.id.main_delimeter)).getText().toString());
		assertEquals(Arrays.asList("Maps"), Host.labels(grid));
		// Entries in this list get the task context menu, which includes a kill item.
		assertTrue(Host.longPress(a, grid, "Maps").contains(R.id.cm_tasks_kill));
	}

	@Test
	public void aboutShowsTheVersionAndExitFinishes() {
		CActProcList a = Host.start();
		Host.menu(a, R.id.mm_about_dialog);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version: 1.0", ((TextView) d.findViewById(R.id.about_version)).getText().toString());
		Host.menu(a, R.id.mm_exit);
		// The exit item finishes the activity.
		assertTrue(a.isFinishing());
	}
}
