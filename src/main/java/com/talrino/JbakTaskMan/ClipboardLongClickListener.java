/*
 * Long-pressing a view copies its text to the system clipboard through the AppProperties activity
 * and shows a short confirmation toast; the view must be a TextView or the cast fails.
 */
package com.talrino.JbakTaskMan;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/** copies text content to Clipboard */
final class ClipboardLongClickListener implements View.OnLongClickListener {
	private AppProperties properties;

	ClipboardLongClickListener(final AppProperties owner) {
		properties = owner;
	}

	/**
	 * copies the getText() data to clipboard and shows toastMessage
	 */
	@Override
	public final boolean onLongClick(final View w) {
		((ClipboardManager) properties.activity.getSystemService(Context.CLIPBOARD_SERVICE))
				.setText(((TextView) w).getText());
		Toast.makeText(
				properties.activity,
				properties.activity.getString(R.string.txt_clipboard),
				Toast.LENGTH_SHORT).show();
		// Returning true marks the long press as consumed.
		return true;
	}

}
