/*
 * Robolectric tests for the settings view of CActProcList, which reports view type 6. The controls
 * show the stored flag words, and Back saves them into a settings intent that is also sent as the
 * config broadcast. A panel change rebuilds the layout in place, while a background change
 * restarts the activity. The home-key pickers borrow the applications view and then return to
 * settings. Warnings about the accessibility service and the default home screen are checked
 * against an installed rival home app, and the appearance dialog applies and saves each size as it
 * is typed.
 */
package com.talrino.JbakTaskMan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Opens settings from the main menu, where 6 is the view type the settings screen reports.
	 */
	private static CActProcList openSettings(CActProcList a) {
		Host.menu(a, R.id.mm_settings);
		assertEquals(6, a.curViewType);
		return a;
	}

	private static CheckBox check(CActProcList a, int id) {
		return (CheckBox) a.findViewById(id);
	}

	private static Spinner spinner(CActProcList a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/** A home screen that the system prefers to this app. */
	private static android.content.IntentFilter homeFilter() {
		android.content.IntentFilter home = new android.content.IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		home.setPriority(100);
		return home;
	}

	@Test
	public void fieldsShowTheSavedSettingsAndBackSavesThem() {
		CActProcList a = Host.start();
		// The flag words are set on the object and saved with syncSettings(false) before the view
		// opens, so the checks below show what was stored.
		a.settings.flags = 4 | 8;
		a.settings.themeFlags = 0x20;
		a.settings.syncSettings(false);
		openSettings(a);
		assertTrue(check(a, R.id.set_key_HomeSwitchTasks).isChecked());
		assertTrue(check(a, R.id.set_bottom_aligned_items).isChecked());
		assertTrue(check(a, R.id.set_showAppMemTasks).isChecked());
		assertFalse(check(a, R.id.set_toolUnblock).isChecked());

		check(a, R.id.set_key_HomeSwitchTasks).setChecked(false);
		check(a, R.id.set_toolUnblock).setChecked(true);
		check(a, R.id.set_showMemApps).setChecked(true);
		spinner(a, R.id.set_showRunnedTasks).setSelection(2);
		a.onBackPressed();
		assertEquals(CActProcList.MainView, a.curViewType);
		Intent saved = SettingsController.readSettingsIntent(a.dbHelper);
		// Starting from 4 | 8, the three edits give 1 | 8 | 0x40. The showMemApps box lands in
		// ThemeFlags instead, which becomes 0x20 | 1.
		assertEquals(1 | 8 | 0x40, saved.getIntExtra("Flags", 0));
		assertEquals(0x20 | 1, saved.getIntExtra("ThemeFlags", 0));
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		Intent cfg = sent.get(sent.size() - 1);
		assertEquals("com.talrino.JbakTaskMan.BROADCAST_CFG", cfg.getAction());
		assertEquals(1 | 8 | 0x40, cfg.getIntExtra("Flags", 0));
		// The new flags also switch the task adapter, to mode 16.
		assertEquals(16, a.currentAdapter.mode);
	}

	@Test
	public void panelChangeRebuildsAndBackgroundChangeRestarts() {
		CActProcList a = openSettings(Host.start());
		spinner(a, R.id.set_panelsPortrait).setSelection(2);
		a.onBackPressed();
		// Panel choice 2 shows both grids with a switcher, and each radio button shrinks the other
		// grid to height 0.
		android.widget.RadioGroup both = (android.widget.RadioGroup) a.curView.findViewById(R.id.task_ql_switcher);
		both.check(R.id.show_ql);
		assertEquals(0, a.taskGrid.getLayoutParams().height);
		both.check(R.id.show_tasks);
		assertEquals(0, a.quickLaunchGrid.getLayoutParams().height);
		// A panel change is applied without finishing the activity.
		assertFalse(a.isFinishing());

		openSettings(a);
		assertEquals(2, spinner(a, R.id.set_panelsPortrait).getSelectedItemPosition());
		spinner(a, R.id.set_main_background).setSelection(1);
		a.onBackPressed();
		// A background change finishes the activity and starts it again after saving MainBack.
		assertTrue(a.isFinishing());
		assertEquals(a.getComponentName(), shadowOf(a).getNextStartedActivity().getComponent());
		assertEquals(1, SettingsController.readSettingsIntent(a.dbHelper).getIntExtra("MainBack", 0));
	}

	@Test
	public void homeKeyPickersAssignAnAppOrNone() {
		ComponentName maps = Host.install("org.maps", "Maps");
		CActProcList a = openSettings(Host.start());
		// The double-click picker opens the applications view, and Host.idle lets its list fill.
		a.findViewById(R.id.set_key_HomeDoubleClickAP).performClick();
		Host.idle();
		assertEquals(CActProcList.ApplicationsView, a.curViewType);
		List<String> offered = Host.labels(a.appListController.filterGrid);
		// For the double click, "None" is offered first.
		assertEquals("None", offered.get(0));
		assertTrue(offered.contains("Maps"));
		Host.tap(a.appListController.filterGrid, "Maps");
		// Tapping an app returns to settings, sets the intent, shows its label in the preview and
		// saves it under IntentDH.
		assertEquals(6, a.curViewType);
		assertEquals(maps, a.settings.homeDoubleIntent.getComponent());
		TextView preview = (TextView) a.findViewById(R.id.set_key_HomeDoubleClickAP).findViewById(R.id.app_preview_text);
		assertEquals("Maps", preview.getText().toString());
		assertEquals(maps, SettingsController.readIntentExtra("IntentDH", SettingsController.readSettingsIntent(a.dbHelper)).getComponent());

		a.findViewById(R.id.set_key_HomeDoubleClickAP).performClick();
		// Picking None clears the intent, and the preview shows None.
		Host.tap(a.appListController.filterGrid, "None");
		assertNull(a.settings.homeDoubleIntent);
		assertEquals("None", preview.getText().toString());

		// The single click offers no "none".
		a.findViewById(R.id.set_key_HomeClickAP).performClick();
		assertFalse(Host.labels(a.appListController.filterGrid).contains("None"));
	}

	@Test
	public void accessibilityWarningAndDefaultDesktopAlert() {
		ComponentName maps = Host.install("org.maps", "Maps");
		// Home registers a HOME filter with priority 100, so it ranks above this app.
		Host.install("org.home", "Home", homeFilter());
		CActProcList a = Host.start();
		a.settings.homeIntent = new Intent(Intent.ACTION_MAIN).setComponent(maps);
		openSettings(a);
		assertEquals("The accessibility service Task manager is off",
				((TextView) a.findViewById(R.id.warn_Service)).getText().toString());
		a.findViewById(R.id.launch_Accessibility).performClick();
		assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		// Another home screen is the default while HOME actions of this app are set.
		assertEquals("Default home: another home screen is the default",
				((TextView) a.findViewById(R.id.set_key_default_desktop_alert)).getText().toString());
		// Clearing the default opens the rival home app's details and leaves a callback pending
		// for the return.
		a.findViewById(R.id.set_key_clear_def_desktop).performClick();
		assertEquals("package:org.home", shadowOf(a).getNextStartedActivity().getDataString());
		assertNotNull(a.pendingCallback);
	}

	@Test
	public void homeActionMadeWhenNoOtherHomeScreenExistedStillShowsTheAlert() {
		CActProcList a = Host.start();
		a.settings.flags = 2;
		a.settings.syncSettings(false);
		a.settings.syncSettings(true);
		// With flag 2 and no other home app, the synced homeIntent has no component. The alert
		// still shows once a rival home app appears.
		assertNull(a.settings.homeIntent.getComponent());
		Host.install("org.home", "Home", homeFilter());
		openSettings(a);
		assertEquals("Default home: another home screen is the default",
				((TextView) a.findViewById(R.id.set_key_default_desktop_alert)).getText().toString());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void defaultTextSizeIsInPixelsOnADenseScreen() {
		CActProcList a = Host.start();
		// On xxhdpi the paint's size equals the style's textSize, so no further density scaling is
		// applied to it.
		assertEquals(a.itemStyle.textSize, a.itemStyle.textPaint.getTextSize(), 0.01f);
	}

	@Test
	public void appearanceDialogChangesIconAndTextSize() {
		CActProcList a = openSettings(Host.start());
		a.findViewById(R.id.set_appearance).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		IntEditor icon = (IntEditor) d.findViewById(R.id.set_appearanceIconSz);
		assertEquals(a.itemStyle.iconSize, icon.value);
		// Each edit applies at once: an icon size of 80 makes items 80 + 80 / 3 = 106 wide.
		icon.editText.setText("80");
		assertEquals(80, a.itemStyle.iconSize);
		assertEquals(80 + 80 / 3, a.itemStyle.itemSize.x);
		((IntEditor) d.findViewById(R.id.set_appearanceTextSz)).editText.setText("20");
		assertEquals(20f, a.itemStyle.textSize, 0f);
		// The icon size is saved while the dialog is still open.
		assertEquals(80, SettingsController.readSettingsIntent(a.dbHelper).getIntExtra("IconSize", 0));
		icon.editText.setText("99999999999");
		// Input too large for an int is clamped to maxValue, and the dialog stays open.
		assertEquals(icon.maxValue, icon.value);
		assertTrue(d.isShowing());
	}
}
