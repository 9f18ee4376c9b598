/*
 * Robolectric tests that send system broadcasts to CActProcList and check that its app lists,
 * entry flags, state flags and layout follow. The broadcasts cover package changes, external apps
 * becoming available, screen off, a switch to landscape and a finished media scan.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
	/**
	 * Looks for the label among visibleApps, the list the screen shows.
	 */
	private static boolean listed(CActProcList a, String label) {
		for (Object o : a.taskListManager.visibleApps)
			if (label.equals(((TaskEntry) o).label))
				return true;
		return false;
	}

	@Test
	public void packageAddedAndRemovedUpdateTheAppList() {
		CActProcList a = Host.start();
		Host.install("org.news", "News");
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.news")));
		Host.idle();
		assertTrue(listed(a, "News"));
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.news")));
		Host.idle();
		assertFalse(listed(a, "News"));
		// Removal drops the entry from the full app list too, not only from the visible one.
		assertNull(a.taskListManager.apps.findByComponent(new ComponentName("org.news", "org.news.Main")));
	}

	@Test
	public void externalAppsMarkTheSdCardFlag() throws Exception {
		ComponentName maps = Host.install("org.maps", "Maps");
		CActProcList a = Host.start();
		TaskEntry entry = a.taskListManager.apps.findByComponent(maps);
		assertEquals(0, entry.flags & 1);
		org.robolectric.Shadows.shadowOf(a.getPackageManager()).getInternalMutablePackageInfo("org.maps")
				.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		a.sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)
				.putExtra("android.intent.extra.changed_package_list", new String[] { "org.maps" }));
		Host.idle();
		// The entry read before the broadcast now has bit 1 set, so it is updated in place.
		assertEquals(1, entry.flags & 1);
	}

	@Test
	public void screenOffWhileOnTopKeepsTheActivityOnNextResume() {
		CActProcList a = Host.start();
		Host.running(a.getComponentName());
		a.actionFlags = 0;
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		// The screen goes off while this activity runs on top, so the return-back state flag is
		// set for the next resume.
		assertTrue(FlagUtils.hasFlag(a.actionFlags, CActProcList.EStateReturnBack));
	}

	@Test
	public void configurationChangeToLandscapeTakesTheLandscapePanel() {
		CActProcList a = Host.start();
		a.settings.landPanel = 1;
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) a.taskGrid.getParent()).getOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		a.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		Host.idle();
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) a.taskGrid.getParent()).getOrientation());
		// The task grid keeps its identity across the landscape rebuild.
		assertSame(a.taskGrid, a.findViewById(R.id.grid_proc));
	}

	@Test
	public void mediaScanReloadsTheListsAfterADelay() throws Exception {
		CActProcList a = Host.start();
		a.taskListManager.stateFlags |= 8;
		Host.install("org.late", "Late");
		a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		Host.idle();
		// Bit 8 is cleared at once, but the list reload waits. By 6.5 seconds the new app is
		// listed.
		assertEquals(0, a.taskListManager.stateFlags & 8);
		assertFalse(listed(a, "Late"));
		Thread.sleep(6500);
		Host.idle();
		assertTrue(listed(a, "Late"));
	}
}
