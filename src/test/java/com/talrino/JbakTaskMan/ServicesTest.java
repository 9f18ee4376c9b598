/*
 * Robolectric tests for the accessibility service and the Helper service it drives. Rules are
 * written straight into the tRules table, window-state events are fed to a connected
 * AccessService, and the started or stopped Helper intents are read back from the application
 * shadow. The Helper's settings travel as a 12-byte "ds" extra of three ints: duration, intensity
 * and orientation. Config broadcasts carry the settings the service reacts to, and screen
 * broadcasts drive the keyguard lock it holds.
 */
package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Inserts a rule row for the component pkg.Main with values in the order component class,
	 * package, kind, data, without going through the app's rules screen.
	 */
	private static void rule(String pkg, long kind, byte[] data) {
		new DatabaseHelper(Host.context()).db.execSQL("INSERT INTO tRules VALUES(?,?,?,?)",
				new Object[] { pkg + ".Main", pkg, kind, data });
	}

	private static AccessibilityEvent window(String pkg, String cls) {
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		e.setPackageName(pkg);
		e.setClassName(cls);
		return e;
	}

	/**
	 * onServiceConnected is called by hand, as no accessibility system connects the service here.
	 */
	private static AccessService connect() {
		AccessService s = Robolectric.setupService(AccessService.class);
		s.onServiceConnected();
		return s;
	}

	/**
	 * Reads the three big-endian ints of the "ds" extra in the order the Helper test writes them:
	 * duration, intensity, orientation.
	 */
	private static int[] ds(Intent helper) {
		ByteBuffer b = ByteBuffer.wrap(helper.getByteArrayExtra("ds"));
		return new int[] { b.getInt(), b.getInt(), b.getInt() };
	}

	@Test
	public void windowOfAnAppWithScreenRulesStartsHelperAndOthersStopIt() {
		LaunchOptions screen = new LaunchOptions();
		screen.duration = 30;
		screen.intensity = 128;
		rule("org.maps", 8L, screen.read());
		SortSetting portrait = new SortSetting();
		portrait.value = 1;
		rule("org.maps", 32L, portrait.read());
		AccessService s = connect();
		Application app = (Application) Host.context();

		s.onAccessibilityEvent(window("org.maps", "org.maps.Main"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, Helper.class), started.getComponent());
		// The kind 8 rule gives 30 and 128, and the portrait rule gives orientation 1.
		assertArrayEquals(new int[] { 30, 128, 1 }, ds(started));
		// A second window of the same package, even one of another class, must not start the
		// Helper again.
		s.onAccessibilityEvent(window("org.maps", "org.maps.Other"));
		assertNull(shadowOf(app).getNextStartedService());

		// A window of a package with no rules stops the Helper.
		s.onAccessibilityEvent(window("org.mail", "org.mail.Main"));
		assertEquals(new ComponentName(app, Helper.class), shadowOf(app).getNextStoppedService().getComponent());

		// A settings broadcast reloads the rules: a new rule for Mail is seen at once.
		rule("org.mail", 8L, screen.read());
		app.sendBroadcast(new Intent("com.talrino.JbakTaskMan.BROADCAST_CFG").putExtra("Flags", 0));
		Host.idle();
		s.onAccessibilityEvent(window("org.mail", "org.mail.Main"));
		// Mail has only a screen rule, so its orientation comes through as -1.
		assertArrayEquals(new int[] { 30, 128, -1 }, ds(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void recentAppsDialogLaunchesTheSwitchTaskOrTheLongPressApp() {
		ComponentName maps = Host.install("org.maps", "Maps");
		ComponentName mail = Host.install("org.mail", "Mail");
		AccessService s = connect();
		Application app = (Application) Host.context();
		Intent cfg = new Intent("com.talrino.JbakTaskMan.BROADCAST_CFG")
				.putExtra("IntentLH", DatabaseHelper.intentToBytes(new Intent(Intent.ACTION_MAIN).setComponent(mail)));
		app.sendBroadcast(cfg);
		app.sendBroadcast(new Intent("com.talrino.JbakTaskMan.SET_SWITCH_TASK").putExtra(
				"com.talrino.JbakTaskMan.SET_SWITCH_TASK", new Intent(Intent.ACTION_MAIN).setComponent(maps)));
		Host.idle();
		AccessibilityEvent recents = window("android", "com.android.internal.policy.impl.RecentApplicationsDialog");

		// A window of this app comes first. After it, the first recents dialog launches the switch
		// task, and a second one in a row launches the IntentLH app.
		s.onAccessibilityEvent(window(app.getPackageName(), "x"));
		s.onAccessibilityEvent(recents);
		assertEquals(maps, shadowOf(app).getNextStartedActivity().getComponent());
		s.onAccessibilityEvent(recents);
		assertEquals(mail, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void screenOnAndOffHandleTheKeyguardWhenUnblockIsSet() {
		AccessService s = connect();
		Application app = (Application) Host.context();
		// The lock is read from the service's private field so that its shadow can report whether
		// the keyguard is enabled.
		android.app.KeyguardManager.KeyguardLock lock = ReflectionHelpers.getField(s, "m_KeyguardLock");
		ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(lock);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle();
		// Without Flags 1 in the config, screen on leaves the keyguard enabled.
		assertTrue(keyguard.isEnabled());
		app.sendBroadcast(new Intent("com.talrino.JbakTaskMan.BROADCAST_CFG").putExtra("Flags", 1));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle();
		// With Flags 1 set, screen on disables the keyguard and screen off enables it again.
		assertFalse(keyguard.isEnabled());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		assertTrue(keyguard.isEnabled());
		// onInterrupt does not stop this handling.
		s.onInterrupt();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle();
		assertFalse(keyguard.isEnabled());
		// A screen woken by the alarm keeps the keyguard; the alarm text is in the system's format.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The format follows the 24-hour setting and the time is now, so this wake counts as the
		// alarm's.
		Settings.System.putString(app.getContentResolver(), "next_alarm_formatted", DateFormat.format(
				DateFormat.is24HourFormat(app) ? "E kk:mm" : "E h:mm aa", System.currentTimeMillis()).toString());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle();
		assertTrue(keyguard.isEnabled());
	}

	@Test
	public void helperAppliesTimeoutBrightnessOrientationAndRestoresOnDestroy() throws Exception {
		Application app = (Application) Host.context();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		ByteBuffer b = ByteBuffer.allocate(12);
		b.putInt(30).putInt(51).putInt(0);
		Intent start = new Intent(app, Helper.class).putExtra("ds", b.array());
		ServiceController<Helper> c = Robolectric.buildService(Helper.class, start).create().startCommand(0, 1);
		// Duration 30 is taken as seconds, giving a 30000 ms timeout, and the brightness mode is
		// forced to manual (0).
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		ShadowWindowManagerImpl wm = Shadow.extract(c.get().getSystemService(Context.WINDOW_SERVICE));
		java.util.List<android.view.View> views = wm.getViews();
		assertEquals(1, views.size());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
		// Intensity 51 becomes 51 / 255 = 0.2 window brightness, applied through the one added
		// view, and orientation 0 is passed through as is.
		assertEquals(0.2f, lp.screenBrightness, 0.001f);
		assertEquals(0, lp.screenOrientation);
		// A sticky restart by the system gives no intent: the last values stay.
		c.get().onStartCommand(null, 0, 2);
		assertEquals(0.2f, ((WindowManager.LayoutParams) wm.getViews().get(0).getLayoutParams()).screenBrightness, 0.001f);
		// Destroy restores the earlier timeout of 60000 and mode 1, and removes the view.
		c.destroy();
		assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertTrue(wm.getViews().isEmpty());
	}
}
