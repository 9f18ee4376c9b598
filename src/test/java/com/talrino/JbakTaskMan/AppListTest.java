/*
 * Robolectric tests of the app-list view: listing launcher apps, filtering by typed text, opening
 * it with the search key, the sort dialog and its saved AppSort setting, TaskComparator on its
 * own, and the context menu of an app entry. Most tests start from withApps, which installs three
 * apps besides the fourth entry, Task manager, and opens the list with the apps button. The sort
 * helper must run while the app-list view is current, because it first checks that the prepared
 * options menu starts with the sort item.
 */
package com.talrino.JbakTaskMan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
	/**
	 * Idling after the click lets the posted list loading finish, so filterGrid is filled before a
	 * test reads it.
	 */
	private static CActProcList withApps() {
		Host.install("org.maps", "Maps");
		Host.install("org.zoo", "Zoo");
		Host.install("org.mail", "Mail");
		CActProcList a = Host.start();
		((CommonButton) a.curView.findViewById(R.id.buttonLaunchApps)).performClick();
		Host.idle();
		return a;
	}

	/**
	 * Prepares a fresh options menu and asserts that sort is its first item. It then opens the
	 * sort dialog, checks a radio button and the remember box, and presses the given dialog
	 * button. In the tests, the positive button gives ascending order and the negative button
	 * descending.
	 */
	private static void sort(CActProcList a, int by, int button, boolean remember) {
		MenuBuilder menu = new MenuBuilder(a);
		a.onPrepareOptionsMenu(menu);
		assertEquals(R.id.am_sort, menu.getItem(0).getItemId());
		Host.menu(a, R.id.am_sort);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) d.findViewById(R.id.app_sort)).check(by);
		((CheckBox) d.findViewById(R.id.app_sort_remember)).setChecked(remember);
		Host.press(button);
	}

	@Test
	public void appsButtonListsLauncherAppsAndTapLaunches() {
		CActProcList a = withApps();
		assertEquals(CActProcList.ApplicationsView, a.curViewType);
		assertTrue(Host.labels(a.appListController.filterGrid).containsAll(Arrays.asList("Maps", "Zoo", "Mail", "Task manager")));
		Host.tap(a.appListController.filterGrid, "Zoo");
		assertEquals("org.zoo", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(CActProcList.MainView, a.curViewType);
	}

	@Test
	public void typedTextFiltersTheList() {
		CActProcList a = withApps();
		EditText search = (EditText) a.findViewById(R.id.user_input);
		search.setText("ma");
		java.util.List<String> shown = Host.labels(a.appListController.filterGrid);
		// "ma" matches Maps, Mail and the "ma" inside Task manager, but not Zoo, so three entries
		// remain. Maps and Mail only match if the match ignores case.
		assertEquals(3, shown.size());
		assertTrue(shown.containsAll(Arrays.asList("Maps", "Mail", "Task manager")));
		// Clearing the text restores all four entries.
		search.setText("");
		assertEquals(4, a.appListController.filterGrid.getAdapter().getCount());
	}

	@Test
	public void searchKeyOpensTheListWithTheSearchBox() {
		Host.install("org.maps", "Maps");
		CActProcList a = Host.start();
		assertTrue(a.onSearchRequested());
		assertEquals(CActProcList.ApplicationsView, a.curViewType);
		// A search box with zero height counts as hidden, so any nonzero height means the search
		// key revealed it.
		assertTrue(a.findViewById(R.id.user_input).getLayoutParams().height != 0);
		assertTrue(Host.labels(a.appListController.filterGrid).contains("Maps"));
	}

	@Test
	public void sortDialogSortsByNameBothWaysAndRemembers() {
		CActProcList a = withApps();
		sort(a, R.id.sort_by_name, AlertDialog.BUTTON_POSITIVE, false);
		assertEquals(Arrays.asList("Mail", "Maps", "Task manager", "Zoo"), Host.labels(a.appListController.filterGrid));
		// Descending name order is the exact reverse of the ascending list above.
		sort(a, R.id.sort_by_name, AlertDialog.BUTTON_NEGATIVE, true);
		assertEquals(Arrays.asList("Zoo", "Task manager", "Maps", "Mail"), Host.labels(a.appListController.filterGrid));
		// The first sort did not remember, so only the later sorts write AppSort. The expected
		// values are 0 for name with the negative button and -2 for last-modified with the
		// negative button. The default of 1 makes a missing setting fail both checks.
		assertEquals(0, SettingsController.readSettingsIntent(a.dbHelper).getIntExtra("AppSort", 1));
		sort(a, R.id.sort_by_last_modified, AlertDialog.BUTTON_NEGATIVE, true);
		assertEquals(-2, SettingsController.readSettingsIntent(a.dbHelper).getIntExtra("AppSort", 1));
	}

	@Test
	public void sortByFlagsPutsSystemAppsFirstAndSdCardAppsLast() {
		TaskEntry plain = new TaskEntry(), system = new TaskEntry(), sd = new TaskEntry();
		plain.label = "A";
		system.label = "B";
		system.flags = 0x100;
		sd.label = "C";
		sd.flags = 1;
		java.util.List<TaskEntry> list = new java.util.ArrayList<TaskEntry>(Arrays.asList(sd, plain, system));
		// With key 1, flags 0x100 (B) sorts before the plain entry A and flags 1 (C) after it,
		// whatever order the list starts in.
		java.util.Collections.sort(list, new TaskComparator(1, true));
		assertEquals(Arrays.asList(system, plain, sd), list);
		sd.lastModified = 1;
		plain.lastModified = 3;
		system.lastModified = 2;
		// With key 2, lastModified decides alone: 1, 2, 3 orders C, B, A, ignoring the flags that
		// placed them before.
		java.util.Collections.sort(list, new TaskComparator(2, true));
		assertEquals(Arrays.asList(sd, system, plain), list);
	}

	@Test
	public void contextMenuAddsToQuickLaunchAndOpensProperties() {
		CActProcList a = withApps();
		// A non-empty id list shows the long-click listener did not consume the press and the
		// context menu was built for Zoo. The choose calls below act on that same entry.
		assertEquals(Arrays.asList(R.id.al_add_quick_launch, R.id.al_details, R.id.al_app_property),
				Host.longPress(a, a.appListController.filterGrid, "Zoo"));
		Host.choose(a, R.id.al_add_quick_launch);
		assertTrue(Host.labels(a.quickLaunchGrid).contains("Zoo"));
		Host.choose(a, R.id.al_details);
		assertEquals("package:org.zoo", shadowOf(a).getNextStartedActivity().getDataString());
		Host.choose(a, R.id.al_app_property);
		assertEquals(CActProcList.PropertiesView, a.curViewType);
	}
}
