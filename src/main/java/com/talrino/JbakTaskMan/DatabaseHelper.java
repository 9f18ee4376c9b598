/*
 * Opens the app's SQLite store and creates its three tables in the constructor, because onCreate
 * and onUpgrade do nothing. Rules in tRules are read back as TaskEntry2 objects through
 * queryRules, either by a flag bit mask or by component. Intents can be flattened to Parcel bytes
 * and rebuilt from them for BLOB columns. The single db handle is opened once in the constructor
 * and is used by every query.
 */
package com.talrino.JbakTaskMan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Parcel;

import java.io.File;

public final class DatabaseHelper extends SQLiteOpenHelper {

	SQLiteDatabase db = null;

	DatabaseHelper(Context context) {
		super(context, databaseName(), null, 5);
		// Opening the database as writable creates the file if it does not exist. Each CREATE
		// TABLE uses IF NOT EXISTS and sits in its own try, so an existing table or one failing
		// statement does not stop the others.
		db = this.getWritableDatabase();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS tQuickLaunch (name TEXT, ParentRowId INTEGER,itemdef TEXT, data BLOB,intParam INTEGER );");
		} catch (Exception e) {
			FlagUtils.logException(e);
		}
		
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS tBinary (name TEXT, data BLOB);");
		} catch (Exception e) {
			FlagUtils.logException(e);
		}

		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS tRules (name TEXT, pkgName TEXT, intParam INTEGER, data BLOB);");
		} catch (Exception e) {
			FlagUtils.logException(e);
		}

	}

	// the database lives on external storage when that copy exists, else in the app's own storage
	private static String databaseName() {
		File root = Environment.getExternalStorageDirectory();
		// Only MEDIA_MOUNTED counts as writable, so a read-only mount also falls back to the plain
		// name.
		final boolean canWrite = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!canWrite)
			return "tmstorage";
		String path = root.getAbsolutePath() + "/" + "JbakTaskMan/tmstorage";
		File f = new File(path);
		if (!f.exists())
			return "tmstorage";
		return path;
	}

	static Intent intentFromBytes(byte[] data) {
		if (data == null)
			return null;

		Parcel parcel = Parcel.obtain();

		Intent i = new Intent();

		parcel.unmarshall(data, 0, data.length);
		// Rewinds after unmarshall; without this, readFromParcel would start reading at the end of
		// the data.
		parcel.setDataPosition(0);

		i.readFromParcel(parcel);

		return i;
	}

	static byte[] intentToBytes(Intent intent) {
		if (intent == null)
			return null;

		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		return parcel.marshall();
	}

	final RuleList queryByFlags(long flag) {
		// Matches rows whose intParam shares any bit with flag: for flag 4, intParam values 4, 5
		// and 12 match, but 8 does not.
		return queryRules("(" + flag + "&intParam)>0");
	}
	
	final RuleList queryByComponent(ComponentName id) {
		return queryRules("name = '" + id.getClassName() + "' AND pkgName = '" + id.getPackageName() + "'");
	}

	final RuleList queryRules(String whereClause) {
		RuleList rules = new RuleList();
		try {
			Cursor cursor = db.query("tRules", null, whereClause, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					// Column indexes follow the tRules declaration order: name holds the class
					// name, then come pkgName, intParam and data.
					String className = cursor.getString(0);
					String pkgName = cursor.getString(1);
					long flags = cursor.getLong(2);
					byte[] data = cursor.getBlob(3);

					rules.add(new TaskEntry2(pkgName, className, flags, data));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
		}
		// Any exception is swallowed and the rows read up to that point are returned, so a failure
		// yields a short or empty list.
		return rules;
	}

	@Override
	public final void onCreate(SQLiteDatabase arg0) {

	}

	@Override
	public final void onUpgrade(SQLiteDatabase arg0, int oldVersion, int newVersion) {

	}

}
