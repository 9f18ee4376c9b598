/*
 * Handles the add-URL dialog by reading the URL, the title and the select-browser checkbox from
 * the dialog view passed as data.
 */
package com.talrino.JbakTaskMan;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

final class UrlInputAction extends ActionCallback
{
	private CActProcList activity;

	UrlInputAction(CActProcList list, Object arg)
	{
		super(null, arg);
		this.activity = list;
	}

	@Override
	final int invoke(Object arg, Object data)
	{
		View view = (View) data;
		String url = ((EditText) view.findViewById(R.id.input_url)).getText()
			.toString();
		String title = ((EditText) view.findViewById(R.id.input_urlName))
			.getText().toString();
		boolean miniDialog = ((CheckBox) view
			.findViewById(R.id.input_urlSelectBrowser)).isChecked();

		CActProcList ctx = activity;
		Uri uri = Uri.parse(url);

		// Unchecked, the URL becomes a quick-launch entry at once, with a toast when fromUrl
		// returns null. Checked, the code shows a click menu instead, prepared with a VIEW intent
		// for the URL and 7, with the title stored in the "tn" extra.
		if (!miniDialog)
		{
			TaskEntry entry = TaskEntry.fromUrl(ctx.context, title, url, null);
			if (entry == null)
				Toast.makeText(ctx.context, ctx.getString(R.string.input_badData), Toast.LENGTH_LONG).show();
			else
				ctx.quickLaunchAdapter.addItem(entry);
		}
		else
		{
			ClickActionMenu menu = new ClickActionMenu(ctx.context);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			menu.prepareIntent(intent, 7, url);
			menu.extras.putString("tn", title);
			ctx.showClickMenu(menu);
		}

		return 0;
	}
}
