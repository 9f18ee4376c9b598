/*
 * Checks the main screen right after start with two recent apps: the task grid lists them in
 * order, quick launch holds only the Add entry, the four buttons carry modes 1 to 4 and the add
 * layout has one child. It then checks that tapping a task starts that task's component.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void mainScreenShowsRecentTasksQuickLaunchAndButtons() {
		ComponentName mail = Host.install("org.mail", "Mail");
		ComponentName maps = Host.install("org.maps", "Maps");
		Host.recent(mail, maps);
		CActProcList a = Host.start();
		// The order follows the order given to Host.recent.
		assertEquals(Arrays.asList("Mail", "Maps"), Host.labels(a.taskGrid));
		assertEquals(Arrays.asList("Add"), Host.labels(a.quickLaunchGrid));
		assertEquals(1, ((CommonButton) a.curView.findViewById(R.id.buttonFullInfo)).mode);
		assertEquals(2, ((CommonButton) a.curView.findViewById(R.id.buttonLaunchApps)).mode);
		assertEquals(3, ((CommonButton) a.curView.findViewById(R.id.buttonDiskInfo)).mode);
		assertEquals(4, ((CommonButton) a.curView.findViewById(R.id.buttonSelTasks)).mode);
		assertEquals(1, ((android.view.ViewGroup) a.curView.findViewById(R.id.add_view_layout)).getChildCount());

		// Tapping Maps must start the Maps component rather than simply the first entry.
		Host.tap(a.taskGrid, "Maps");
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(maps, started.getComponent());
	}
}
