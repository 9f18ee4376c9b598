/*
 * Starts the activity with the launcher intent and draws its whole window into a PNG, using native
 * graphics so that drawing produces real pixels. It then prints the labels of the task and
 * quick-launch grids to standard output. It asserts nothing, so it fails only if startup, drawing
 * or writing the file throws.
 */
package com.talrino.JbakTaskMan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: starts the app with the launcher intent and shows its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		CActProcList activity = Robolectric.buildActivity(CActProcList.class, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after layout; createBitmap rejects a width or
		// height of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path is resolved against the working directory, and the target directory
		// must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print("tasks", activity.taskGrid);
		print("quick launch", activity.quickLaunchGrid);
	}

	/**
	 * Prints one line such as "tasks: [Mail] [Maps]", reading each adapter item as a TaskEntry.
	 */
	private static void print(String name, GridView grid) {
		StringBuilder line = new StringBuilder(name + ":");
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			line.append(" [").append(((TaskEntry) grid.getAdapter().getItem(i)).label).append(']');
		System.out.println(line);
	}
}
