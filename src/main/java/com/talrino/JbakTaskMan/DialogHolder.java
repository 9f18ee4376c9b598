/*
 * Plain holder for a dialog's title, message, payload and context. create fills in title, data and
 * context, and createWithMessage adds a message on top of that. Title and message start as empty
 * strings rather than null.
 */
package com.talrino.JbakTaskMan;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

final class DialogHolder {

	EditText input;

	Context context;
	AlertDialog dialog;

	String title = "";
	String message = "";
	Object data;

	public DialogHolder() {
	}

	static DialogHolder create(String title, Object data, Context context) {
		DialogHolder d = new DialogHolder();
		d.title = title;
		d.data = data;
		d.context = context;
		return d;
	}

	static DialogHolder createWithMessage(String title, String message, Object data, Context context) {
		DialogHolder d = create(title, data, context);
		d.message = message;
		return d;
	}
	
}
