/*
 * A SQLiteOpenHelper for mx.db, created by init and shared through getInstance. Its single table,
 * mx_cache, maps a text key to a text value and is read back with getString.
 */
package com.pribebex.lxg.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database; the app's start creates it with init.
 */
public class MXDBHelper extends SQLiteOpenHelper{

	private static MXDBHelper instance;
	private MXDBHelper(Context context) {
		super(context, "mx.db", null, 1);
	}

	public static void init(Context context) {
		instance = new MXDBHelper(context);
	}

	/**
	 * Returns null until init has run, so init must come before any cache read or write.
	 */
	public static MXDBHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE mx_cache (key TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// The value column of the row whose key column equals key, or null
	public String getString(String table, String keyColumn, String key, String valueColumn) {
		// The key is passed as a bound argument, and only the first matching row is read.
		Cursor cursor = getReadableDatabase().query(table, new String[]{valueColumn}, keyColumn + " = ?", new String[]{key}, null, null, null);
		try{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}finally{
			cursor.close();
		}
	}
}
