/*
 * Shows one folder of the tQuickLaunch table and writes it back. Rows belong to a folder through
 * ParentRowId, and folder rows carry their own folder id in the fifth column. loadItems adds a
 * synthetic '..' entry and an add entry, saveItems replaces the folder's rows while skipping those
 * two, and openFolder switches folder and reloads.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;

/** QuickLaunch data manager */
public final class QuickLaunchAdapter extends AppAdapterBase {
	/**
	 * The folder currently shown; 0 is the root.
	 */
	long parentRowId = 0;

	public QuickLaunchAdapter(Context context, long parentRowId) {
		this.parentRowId = parentRowId;
		init(context);
		loadItems();
	}

	/**
	 * Collect all children folderIds recursively and outputs it to the 
	 * children ArrayList
	 * @param rowId the rowId of the Folder
	 * @param children the ArrayList to output data
	 * @param db database instance
	 */
	private void collectFolderIds(long rowId, ArrayList children, SQLiteDatabase db) {
		final String selection = "ParentRowId = " + rowId + " AND itemdef = 'ql:folder'";
		// Ids added by this call start at oldSize, so recursion descends only into folders found
		// here.
		final int oldSize = children.size();
		Cursor c = db.query("tQuickLaunch",null,selection,null,null,null,null);
		if (c != null && c.moveToFirst()) {
			do {
				// Column 4 is the folder id that saveItems writes as the fifth value.
				long rId = c.getLong(4);
				boolean hasParent = false;
				// Ids already collected are skipped, so a folder listed twice, or a loop of
				// folders, is not walked again.
				for (int a=0;a<children.size();a++) 
					if ((long)((Long)children.get(a)) == rId) {
						hasParent = true;
						break;
					}
				if (!hasParent)
					children.add(Long.valueOf(rId));
			} while (c.moveToNext());
			c.close();
			final int newSize = children.size();
			// Example: with children [1], where folder 1 holds folders 2 and 3 and folder 2 holds
			// 4, this call adds 2 and 3. Recursing into 2 then adds 4.
			for (int a=oldSize;a<newSize;a++)
				collectFolderIds(((Long)children.get(a)).longValue(), children, db);
		} else if (c != null)
			c.close();
	}
	
	@Override
	final void loadItems() {
		mode = 11;
		items.clear();
		
		long parentId = parentRowId;
		long newParentId = -1;
		// Finds the current folder's own row by its intParam value and takes its ParentRowId
		// (column 1) as the target of the '..' entry.
		if (parentId != 0) {
			Cursor cu = activity.dbHelper.db
					.query("tQuickLaunch",
							null,
							"intParam = "
								  + parentId,
							null, null, null, null);
			newParentId = cu.moveToFirst() ? 
					cu.getLong(1) : -1;
			cu.close();
			// If no row holds this folder id, the view falls back to the root folder.
			if (newParentId < 0) {
				parentRowId = 0;
			} else {
				CActProcList owner = activity;
				TaskEntry ai = new TaskEntry();
				ai.packageName = "ql:root";
				ai.intent = TaskEntry.folderIntent(newParentId);
				ai.label = "..";
				ai.icon = owner.itemStyle.getIcon(R.drawable.folder_up);
				ai.flags |= 8;
				
				items.add(ai);
			}
		}

		// Only the root, including the fallback above, gets the add entry; bit 0x20 keeps
		// saveItems from storing it.
		if (parentRowId == 0) {
			Context ctx = activity;
			TaskEntry ai = new TaskEntry();
			ai.packageName = "ql:";
			ai.intent = null;
			ai.icon = 	
				activity.itemStyle.getIcon(android.R.drawable.ic_input_add);
			ai.label = ctx.getString(R.string.mm_add);
			ai.flags |= 0x20;

			items.add(ai);
		}

		Cursor cur = activity.dbHelper.db
				.query("tQuickLaunch",
						null,
						"ParentRowId = "
								+ parentRowId,
						null, null, null, null);
		if (cur == null || !cur.moveToFirst()) {
			if (cur != null)
				cur.close();
			return;
		}
		do {
			String label = cur
					.getString(0);
			final String apiDef = cur.getString(
					2);
			Intent it = DatabaseHelper.intentFromBytes(
					cur.getBlob(3));
			ComponentName comp;
			
			// Rows with a component become app entries. Otherwise the third column picks the kind:
			// 'ql:folder', 'ql:url:' followed by the address, or a contacts URI. Rows of any other
			// kind are not listed.
			if ((comp = it.getComponent()) != null)
				items.add(new TaskEntry(activity,
						packageManager,
						comp,
						it, label));
			else if (apiDef.startsWith("ql:")) {
				String suffix = apiDef.substring("ql:".length());
				if (suffix.contentEquals("folder")) 
					items.add(TaskEntry.folderEntry(activity,
								label, it));
				if (suffix.startsWith("url:")) {
					suffix = suffix.substring("url:".length());
					TaskEntry ai = TaskEntry.fromUrl(activity, label, suffix, it);
					if (ai != null)
						items.add(ai);
				}
			} else if (apiDef.startsWith("content://com.android.contacts/")){
				TaskEntry contact = TaskEntry.fromContact(activity
	                    ,Uri.parse(apiDef));
				if (contact != null)
					items.add(contact);
			}
		} while (cur.moveToNext());
		cur.close();
	}

	/** deletes all entries in folder and recursively deletes children folders (deeply) */
	public final void deleteFolder(long id) {
		SQLiteDatabase db = activity.dbHelper.db;
		final ArrayList ids = new ArrayList();
		ids.add(Long.valueOf(id));
		// For id 5 with subfolder 7, the statement becomes '... WHERE ParentRowId = 5 OR
		// ParentRowId = 5 OR ParentRowId = 7'. The row of folder 5 itself, stored under its own
		// parent, is not part of it.
		String newSelection = "DELETE FROM tQuickLaunch WHERE ParentRowId = " + id;
		
		collectFolderIds(id, ids, db);
		for (int a=0;a<ids.size();a++) {
			newSelection += " OR ParentRowId = " + ids.get(a);
		}
		
		db.execSQL(newSelection);
	}

	/**
	 * Adds a copy of the item to the adapter data and saves the data
	 * @param it 
	 */
	public final void addItem(TaskEntry it) {
		// The copy gets flags 0, so saveItems stores it as a plain row with 0 in the fifth column.
		TaskEntry it_ = new TaskEntry(it);
		it_.flags = 0;
		items.add(it_);
		saveItems();
	}

	/**
	 * Clears old adapter data and inserts new one
	 */
	public final void saveItems() {
		SQLiteDatabase sql = activity.dbHelper.db;
		sql.beginTransaction();
		try {
			// Inside the transaction, so a failed insert keeps the saved items.
			sql.execSQL("DELETE FROM tQuickLaunch WHERE ParentRowId = " + parentRowId);
			SQLiteStatement sqlstmt = sql.compileStatement("INSERT INTO tQuickLaunch VALUES(?,?,?,?,?)");
			TaskEntry e_ = null;			
			for (int a=0;a<items.size();a++) {
				e_ = items.get(a);
				if ((e_.flags & 8) > 0
						|| (e_.flags & 0x20) > 0)
					continue;
				
				sqlstmt.bindString(1, e_.label);
				sqlstmt.bindLong(2, parentRowId);
				sqlstmt.bindString(3, e_.packageName);
				sqlstmt.bindBlob(4, DatabaseHelper
						.intentToBytes(e_.getLaunchIntent()));
				// A folder entry (bit 4) stores its folder id, which its child rows use as their
				// ParentRowId.
				sqlstmt.bindLong(5, (e_.flags & 4) > 0 ? 
						e_.getFolderId() : 0);
				sqlstmt.executeInsert();
			}
			sqlstmt.close();

			sql.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(activity, "Error db:" + e.getMessage(), 500).show();
		}
		// Runs after success or a caught error; without setTransactionSuccessful, the delete and
		// inserts roll back.
		sql.endTransaction();

		notifyDataSetChanged();
	}
	
	
	public final void openFolder(long folderRowId) {
		parentRowId = folderRowId;
		loadItems();
		notifyDataSetChanged();
	}
}
