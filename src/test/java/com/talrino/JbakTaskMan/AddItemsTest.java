/*
 * Robolectric tests for the ways an item gets into the quick-launch grid: a typed or clipboard
 * URL, a file picked in the file browser, and a picked contact. Each test installs fake handler
 * apps through Host.install, adding VIEW filters. It then starts the activity with Host.start and
 * drives menus and dialogs through Host, which idles the main looper after each step. Each test
 * checks the grid labels and the intent that a tap on the new item starts. URL and file items go
 * through the app-list view, so the user can pick which handler the item uses.
 */
package com.talrino.JbakTaskMan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddItemsTest {
	/**
	 * Builds a VIEW filter with the DEFAULT and BROWSABLE categories. A null scheme or type skips
	 * that data rule, so viewFilter("http", null) matches any http address and viewFilter(null,
	 * "text/plain") matches by MIME type alone. addDataType can throw a checked exception, which
	 * is why the method declares throws Exception.
	 */
	private static IntentFilter viewFilter(String scheme, String type) throws Exception {
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addCategory(Intent.CATEGORY_BROWSABLE);
		if (scheme != null)
			f.addDataScheme(scheme);
		if (type != null)
			f.addDataType(type);
		return f;
	}

	/**
	 * Opens the add-URL dialog through the options menu and fills it in. A null url leaves the
	 * address field as the dialog filled it, and the clipboard test relies on that. The dialog is
	 * returned for reading fields, but callers still use Host.press, which acts on whatever dialog
	 * was shown last.
	 */
	private static AlertDialog urlDialog(CActProcList a, String url, String title, boolean choose) {
		Host.menu(a, R.id.mm_add_url);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (url != null)
			((EditText) d.findViewById(R.id.input_url)).setText(url);
		((EditText) d.findViewById(R.id.input_urlName)).setText(title);
		((CheckBox) d.findViewById(R.id.input_urlSelectBrowser)).setChecked(choose);
		return d;
	}

	@Test
	public void urlFromTheClipboardIsAddedAndKeptAcrossReload() throws Exception {
		Host.install("org.browser", "Browser", viewFilter("http", null));
		CActProcList a = Host.start();
		((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("", "http://example.org/news"));
		// The clipboard is set before the dialog opens, and url is null, so the address checked
		// next can only have come from the clipboard.
		AlertDialog d = urlDialog(a, null, "News", false);
		assertEquals("http://example.org/news", ((EditText) d.findViewById(R.id.input_url)).getText().toString());
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Add", "News"), Host.labels(a.quickLaunchGrid));
		// Reopening folder 0 rebuilds the grid from stored items, so the repeated label check
		// shows that the item was saved and not only shown.
		a.quickLaunchAdapter.openFolder(0);
		assertEquals(Arrays.asList("Add", "News"), Host.labels(a.quickLaunchGrid));
		Host.tap(a.quickLaunchGrid, "News");
		assertEquals("http://example.org/news", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/**
	 * Two apps handle http, so the chooser has something to choose from. Tapping the second one
	 * must bind the item to that package, and the started intent's component confirms it.
	 */
	@Test
	public void urlWithChooseBrowserAddsThePickedHandler() throws Exception {
		Host.install("org.browser", "Browser", viewFilter("http", null));
		Host.install("org.other", "Other", viewFilter("http", null));
		CActProcList a = Host.start();
		urlDialog(a, "http://example.org", "Site", true);
		Host.press(AlertDialog.BUTTON_POSITIVE);
		// With the choose-browser box checked, the positive button switches to the app-list view
		// of handlers instead of adding the item at once.
		assertEquals(CActProcList.ApplicationsView, a.curViewType);
		assertEquals(Arrays.asList("Browser", "Other"), Host.labels(a.appListController.filterGrid));
		Host.tap(a.appListController.filterGrid, "Other");
		assertEquals(Arrays.asList("Add", "Site"), Host.labels(a.quickLaunchGrid));
		a.quickLaunchAdapter.openFolder(0);
		Host.tap(a.quickLaunchGrid, "Site");
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("org.other", open.getComponent().getPackageName());
		assertEquals("http://example.org", open.getDataString());
	}

	@Test
	public void urlThatNothingOpensGivesTheBadDataToast() {
		CActProcList a = Host.start();
		urlDialog(a, "zzz://nothing", "None", false);
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Nothing can open this address", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Add"), Host.labels(a.quickLaunchGrid));
	}

	@Test
	public void fileBrowserWalksDirectoriesAndAddsAFileWithItsHandler() throws Exception {
		Host.install("org.notes", "Notes", viewFilter(null, "text/plain"));
		// The directory and an empty file are created under external storage before start, so the
		// browser sees them on its first listing.
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		new FileWriter(new File(docs, "readme.txt")).close();
		CActProcList a = Host.start();
		Host.menu(a, R.id.mm_add_file);
		// Only the first five entries are compared, because the fixed shortcuts may be followed by
		// other entries.
		assertEquals(Arrays.asList("Root", "Storage", "Camera", "Downloads", "Music"), Host.labels(a.fileGrid).subList(0, 5));
		Host.tap(a.fileGrid, "Storage");
		assertEquals("..", Host.labels(a.fileGrid).get(0));
		assertTrue(Host.labels(a.fileGrid).contains("docs"));
		Host.tap(a.fileGrid, "docs");
		assertEquals(Arrays.asList("..", "readme.txt"), Host.labels(a.fileGrid));
		Host.tap(a.fileGrid, "readme.txt");
		// Only Notes declares text/plain, so it is the only handler offered for a .txt file.
		assertEquals(Arrays.asList("Notes"), Host.labels(a.appListController.filterGrid));
		Host.tap(a.appListController.filterGrid, "Notes");
		assertEquals(CActProcList.MainView, a.curViewType);
		assertEquals(Arrays.asList("Add", "readme.txt"), Host.labels(a.quickLaunchGrid));
		Host.tap(a.quickLaunchGrid, "readme.txt");
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("org.notes", open.getComponent().getPackageName());
		assertTrue(open.getDataString().endsWith("/docs/readme.txt"));
	}

	/**
	 * The .qqq extension gives no type, so the HTML content must decide it. The test expects only
	 * Web (text/html) to be offered, not Notes.
	 */
	@Test
	public void fileOfAnUnknownExtensionIsTypedByItsContent() throws Exception {
		Host.install("org.notes", "Notes", viewFilter(null, "text/plain"));
		Host.install("org.web", "Web", viewFilter(null, "text/html"));
		// try-with-resources closes the writer, so the HTML is on disk before the app reads the
		// file.
		try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "page.qqq"))) {
			w.write("<html><body>Hello</body></html>");
		}
		CActProcList a = Host.start();
		Host.menu(a, R.id.mm_add_file);
		Host.tap(a.fileGrid, "Storage");
		Host.tap(a.fileGrid, "page.qqq");
		assertEquals(Arrays.asList("Web"), Host.labels(a.appListController.filterGrid));
	}

	@Test
	public void pickedContactBecomesAnItemWithItsName() {
		CActProcList a = Host.start();
		// The fake cursor answers moveToFirst with true, every string column with "Ann Lee" and
		// every int column with 0. Registered on the Data URI, it serves any query there, whatever
		// the selection is.
		shadowOf(a.getContentResolver()).setCursor(ContactsContract.Data.CONTENT_URI, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return "Ann Lee";
			}

			@Override
			public int getInt(int column) {
				return 0;
			}

			@Override
			public void close() {
			}
		});
		Host.menu(a, R.id.mm_add_contact);
		// The contact menu must start a PICK for a result. receiveResult then feeds back a
		// contacts URI with id 7, and the later tap is expected to open that same URI.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals(Arrays.asList("Add", "Ann Lee"), Host.labels(a.quickLaunchGrid));
		Host.tap(a.quickLaunchGrid, "Ann Lee");
		assertEquals("content://com.android.contacts/contacts/7", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
