/*
 * Robolectric tests for the per-app rules screen. A long press on a task opens the screen, and
 * Back stores each filled control as a typed rule row for that component, then sends the config
 * broadcast. Reopening the screen reads the rows back into the controls. The never-kill rule is
 * checked through the task menu, and the byte form of rule values is checked through TaskEntry2,
 * which rebuilds a handler from the kind and the bytes.
 */
package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Long-presses the labelled item in the task grid and picks the rules entry from its menu. The
	 * assert makes later findViewById calls fail early if the rules view did not open.
	 */
	private static void openRules(CActProcList a, String label) {
		Host.longPress(a, a.taskGrid, label);
		Host.choose(a, R.id.cm_tasks_rules);
		assertEquals(CActProcList.RulesView, a.curViewType);
	}

	/** Fills the rules screen the way the user does; Back then saves it. */
	private static void fill(CActProcList a, int select, boolean neverKill, boolean screen, int orientation) {
		((Spinner) a.findViewById(R.id.rules_task_select)).setSelection(select);
		((CheckBox) a.findViewById(R.id.rules_task_never_kill)).setChecked(neverKill);
		((CheckBox) a.findViewById(R.id.rules_screen_light_enable)).setChecked(screen);
		((Spinner) a.findViewById(R.id.rules_orientation)).setSelection(orientation);
	}

	@Test
	public void rulesScreenSavesOnBackAndShowsThemAgain() {
		ComponentName mail = Host.install("org.mail", "Mail");
		Host.recent(mail);
		CActProcList a = Host.start();
		openRules(a, "Mail");
		fill(a, 2, true, true, 2);
		((IntEditor) a.findViewById(R.id.rules_screen_light_duration)).setValue(30);
		((IntEditor) a.findViewById(R.id.rules_screen_light_intensity)).setValue(128);
		// Back both saves the rules and returns to the main view.
		a.onBackPressed();
		assertEquals(CActProcList.MainView, a.curViewType);

		RuleList rules = a.dbHelper.queryByComponent(mail);
		// The four filled controls give four rows, of kinds 2, 4, 8 and 32. Kind 1 must not
		// appear, even though the first spinner was moved.
		assertEquals(4, rules.size());
		assertTrue(rules.hasRule(2L) && rules.hasRule(4L) && !rules.hasRule(1L));
		LaunchOptions screen = (LaunchOptions) rules.findByPackage("org.mail", 8L).handler;
		assertEquals(30, screen.duration);
		assertEquals(128, screen.intensity);
		// Orientation spinner position 2 is stored as a SortSetting whose orientation() is 0, and
		// reopening maps it back to position 2.
		assertEquals(0, ((SortSetting) rules.findRule(32L).handler).orientation());
		// The last broadcast must be the config one, which makes the accessibility service reload
		// its rules.
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		assertEquals("com.talrino.JbakTaskMan.BROADCAST_CFG", sent.get(sent.size() - 1).getAction());

		openRules(a, "Mail");
		assertEquals(2, ((Spinner) a.findViewById(R.id.rules_task_select)).getSelectedItemPosition());
		assertTrue(((CheckBox) a.findViewById(R.id.rules_task_never_kill)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.rules_screen_light_enable)).isChecked());
		assertEquals(30, ((IntEditor) a.findViewById(R.id.rules_screen_light_duration)).value);
		assertEquals(128, ((IntEditor) a.findViewById(R.id.rules_screen_light_intensity)).value);
		assertEquals(2, ((Spinner) a.findViewById(R.id.rules_orientation)).getSelectedItemPosition());

		// Clearing everything leaves no rule behind.
		fill(a, 0, false, false, 0);
		a.onBackPressed();
		assertEquals(0, a.dbHelper.queryByComponent(mail).size());
	}

	@Test
	public void neverKillRuleHidesAndRefusesTheKill() {
		ComponentName mail = Host.install("org.mail", "Mail");
		Host.recent(mail);
		CActProcList a = Host.start();
		openRules(a, "Mail");
		((CheckBox) a.findViewById(R.id.rules_task_never_kill)).setChecked(true);
		a.onBackPressed();

		// With never-kill set, the long-press menu drops the kill entry but still offers the rules
		// entry.
		List<Integer> ids = Host.longPress(a, a.taskGrid, "Mail");
		assertFalse(ids.contains(R.id.cm_tasks_kill));
		assertTrue(ids.contains(R.id.cm_tasks_rules));
		// Picking kill anyway must not reach killBackgroundProcesses, whose package the shadow
		// would otherwise record.
		Host.choose(a, R.id.cm_tasks_kill);
		ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
		assertNull(shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void ruleValuesSurviveTheirBytes() {
		LaunchOptions o = new LaunchOptions();
		o.duration = 300;
		o.intensity = -7;
		// read() gives the handler's bytes, and TaskEntry2 picks the handler class from the kind:
		// 8 for LaunchOptions, 32 for SortSetting. A negative intensity must survive the trip.
		TaskEntry2 back = new TaskEntry2("p", "c", 8L, o.read());
		assertEquals(300, ((LaunchOptions) back.handler).duration);
		assertEquals(-7, ((LaunchOptions) back.handler).intensity);
		SortSetting s = new SortSetting();
		s.value = 1;
		back = new TaskEntry2("p", "c", 32L, s.read());
		assertEquals(1, ((SortSetting) back.handler).orientation());
		// orientation() maps a stored value outside its known range to -1: value 1 gives 1, value
		// 5 gives -1.
		s.value = 5;
		assertEquals(-1, s.orientation());
		// Kind 4 carries no data, so its entry has no handler.
		assertNull(new TaskEntry2("p", "c", 4L, null).handler);
	}
}
