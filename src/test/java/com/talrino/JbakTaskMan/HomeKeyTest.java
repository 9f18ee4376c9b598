package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyTest {
	/**
	 * The intent the system sends on a HOME press.
	 */
	private static final Intent HOME = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

	/**
	 * Delivers the intent to the running activity's onNewIntent, then runs what it posted.
	 */
	private static void press(ActivityController<CActProcList> c, Intent intent) {
		c.newIntent(intent);
		Host.idle();
	}

	@Test
	public void homeWithSwitchingStepsToTheNextTaskAndTellsTheService() {
		ComponentName mail = Host.install("org.mail", "Mail");
		ComponentName maps = Host.install("org.maps", "Maps");
		Host.recent(mail, maps);
		ActivityController<CActProcList> c = Host.controller();
		CActProcList a = c.get();
		a.settings.flags = 4;
		a.settings.syncSettings(false);
		// The HOME presses are made with the window focused, and the assertion guards that setup.
		c.windowFocusChanged(true);
		assertTrue(a.hasWindowFocus());
		press(c, HOME);
		// With two recent tasks the selection runs 0, 1 and wraps back to 0.
		assertEquals(0, a.currentAdapter.selectedIndex);
		press(c, HOME);
		assertEquals(1, a.currentAdapter.selectedIndex);
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		// Only the newest broadcast is checked; it names the task now selected, Maps at index 1.
		Intent sw = sent.get(sent.size() - 1);
		assertEquals("com.talrino.JbakTaskMan.SET_SWITCH_TASK", sw.getAction());
		assertEquals(maps, ((Intent) sw.getParcelableExtra("com.talrino.JbakTaskMan.SET_SWITCH_TASK")).getComponent());
		press(c, HOME);
		assertEquals(0, a.currentAdapter.selectedIndex);

		// The launcher's own HOME-long intent opens the selected task.
		press(c, AccessService.buildLauncherIntent(a));
		assertEquals(mail, shadowOf(a).getNextStartedActivity().getComponent());
	}

	@Test
	public void singlePressLaunchesTheClickAppAndDoublePressTheDoubleClickApp() throws Exception {
		ComponentName mail = Host.install("org.mail", "Mail");
		ComponentName maps = Host.install("org.maps", "Maps");
		ActivityController<CActProcList> c = Host.controller();
		CActProcList a = c.get();
		a.settings.homeIntent = new Intent(Intent.ACTION_MAIN).setComponent(mail);
		a.settings.homeDoubleIntent = new Intent(Intent.ACTION_MAIN).setComponent(maps);
		// Two presses with no pause between them count as a double press and start the
		// double-click app.
		press(c, HOME);
		assertEquals(mail, shadowOf(a).getNextStartedActivity().getComponent());
		press(c, HOME);
		assertEquals(maps, shadowOf(a).getNextStartedActivity().getComponent());
		// The app reads the wall clock, so a single press needs real time to pass.
		Thread.sleep(800);
		press(c, HOME);
		assertEquals(mail, shadowOf(a).getNextStartedActivity().getComponent());

		// A click app of this very package is not launched again.
		a.settings.homeIntent = AccessService.buildLauncherIntent(a);
		// The app reads the wall clock, so a single press needs real time to pass.
		Thread.sleep(800);
		press(c, HOME);
		assertNull(shadowOf(a).getNextStartedActivity());

		// A create-shortcut request with no item picked leaves the app running.
		press(c, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		assertFalse(a.isFinishing());
	}
}
