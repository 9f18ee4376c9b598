/*
 * Robolectric tests of the quick-launch grid: the Add entry's menu, adding an app, folders with
 * opening, going up and persistence, confirming with the keyboard, rename and remove with a
 * database check, and an app item's context menu. Items are added through menus and the app list,
 * and the grid is then reloaded with openFolder(0) to show the items were stored. The addFolder
 * helper opens the folder dialog, types the name and presses OK.
 */
package com.talrino.JbakTaskMan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickLaunchTest {
	private static void addFolder(CActProcList a, String name) {
		Host.menu(a, R.id.mm_add_folder);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.user_input)).setText(name);
		Host.press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void plusItemOpensTheAddMenu() {
		CActProcList a = Host.start();
		Host.tap(a.quickLaunchGrid, "Add");
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(menu);
		// The add menu opened by the Add entry has five choices.
		assertEquals(5, menu.getListView().getAdapter().getCount());
	}

	@Test
	public void addAppFromThePickerAndLaunchIt() {
		ComponentName mail = Host.install("org.mail", "Mail");
		Host.install("org.maps", "Maps");
		CActProcList a = Host.start();
		Host.menu(a, R.id.mm_add_app);
		assertEquals(CActProcList.ApplicationsView, a.curViewType);
		Host.tap(a.appListController.filterGrid, "Maps");
		assertEquals(CActProcList.MainView, a.curViewType);
		assertEquals(Arrays.asList("Add", "Maps"), Host.labels(a.quickLaunchGrid));

		// Reloading the root folder must give the same labels, which shows the app item was saved.
		a.quickLaunchAdapter.openFolder(0);
		assertEquals(Arrays.asList("Add", "Maps"), Host.labels(a.quickLaunchGrid));
		Host.tap(a.quickLaunchGrid, "Maps");
		assertEquals("org.maps", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void foldersPersistOpenAndGoUpByBackAndDotDot() {
		Host.install("org.maps", "Maps");
		CActProcList a = Host.start();
		addFolder(a, "Games");
		assertEquals(Arrays.asList("Add", "Games"), Host.labels(a.quickLaunchGrid));
		a.quickLaunchAdapter.openFolder(0);
		assertEquals(Arrays.asList("Add", "Games"), Host.labels(a.quickLaunchGrid));

		Host.tap(a.quickLaunchGrid, "Games");
		// Inside a folder the first entry is ".." and there is no Add entry.
		assertEquals(Arrays.asList(".."), Host.labels(a.quickLaunchGrid));
		// Adding while inside the folder puts Maps in that folder, not in the root.
		Host.menu(a, R.id.mm_add_app);
		Host.tap(a.appListController.filterGrid, "Maps");
		assertEquals(Arrays.asList("..", "Maps"), Host.labels(a.quickLaunchGrid));
		// Back goes up one level, the same as tapping "..".
		a.onBackPressed();
		assertEquals(Arrays.asList("Add", "Games"), Host.labels(a.quickLaunchGrid));

		Host.tap(a.quickLaunchGrid, "Games");
		assertEquals(Arrays.asList("..", "Maps"), Host.labels(a.quickLaunchGrid));
		Host.tap(a.quickLaunchGrid, "..");
		assertEquals(Arrays.asList("Add", "Games"), Host.labels(a.quickLaunchGrid));
	}

	@Test
	public void enterInTheInputBoxAddsTheFolder() {
		CActProcList a = Host.start();
		Host.menu(a, R.id.mm_add_folder);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) d.findViewById(R.id.user_input);
		input.setText("Work");
		// The Done action on the keyboard must add the folder and close the dialog, the same as
		// the positive button.
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		Host.idle();
		assertEquals(Arrays.asList("Add", "Work"), Host.labels(a.quickLaunchGrid));
		assertFalse(d.isShowing());
	}

	@Test
	public void renameAndRemoveItemsAndFoldersWithTheirContents() {
		Host.install("org.maps", "Maps");
		CActProcList a = Host.start();
		addFolder(a, "Games");
		Host.tap(a.quickLaunchGrid, "Games");
		Host.menu(a, R.id.mm_add_app);
		Host.tap(a.appListController.filterGrid, "Maps");
		a.onBackPressed();

		// A folder's context menu has three items; an app item adds a details item, as checked
		// below.
		assertEquals(Arrays.asList(R.id.ql_rename, R.id.ql_remove, R.id.ql_create_shortcut),
				Host.longPress(a, a.quickLaunchGrid, "Games"));
		Host.choose(a, R.id.ql_rename);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.user_input)).setText("Play");
		Host.press(AlertDialog.BUTTON_POSITIVE);
		a.quickLaunchAdapter.openFolder(0);
		assertEquals(Arrays.asList("Add", "Play"), Host.labels(a.quickLaunchGrid));

		Host.longPress(a, a.quickLaunchGrid, "Play");
		Host.choose(a, R.id.ql_remove);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove Play?", shadowOf(d).getMessage().toString());
		// The negative button cancels, so the folder stays.
		Host.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Add", "Play"), Host.labels(a.quickLaunchGrid));
		Host.longPress(a, a.quickLaunchGrid, "Play");
		Host.choose(a, R.id.ql_remove);
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Add"), Host.labels(a.quickLaunchGrid));
		// Removing the folder that held Maps must leave no rows at all in tQuickLaunch, so the
		// folder's contents go with it. It also shows that the Add entry is not stored as a row.
		android.database.Cursor c = a.dbHelper.db.rawQuery("SELECT COUNT(*) FROM tQuickLaunch", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
	}

	@Test
	public void appItemMenuSendsTheShortcutAndOpensDetails() {
		Host.install("org.maps", "Maps");
		CActProcList a = Host.start();
		Host.menu(a, R.id.mm_add_app);
		Host.tap(a.appListController.filterGrid, "Maps");
		assertEquals(Arrays.asList(R.id.ql_rename, R.id.ql_remove, R.id.ql_create_shortcut, R.id.cm_tasks_details),
				Host.longPress(a, a.quickLaunchGrid, "Maps"));
		Host.choose(a, R.id.ql_create_shortcut);
		java.util.List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		// The newest broadcast must be the install-shortcut request, named after the item.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Maps", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Host.choose(a, R.id.cm_tasks_details);
		assertEquals("package:org.maps", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
