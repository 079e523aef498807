/*
 * Opens pluslock_config.db and creates the Config key/value table the first time the database is
 * used.
 */
package com.igaworks.adpopcorn.pluslock.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind ConfigStore: one table Config of keys and values. The value must stay the
 * second column, which ConfigStore reads by index.
 */
public class ConfigDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "pluslock_config.db";
	/**
	 * Raising the version runs onUpgrade, which drops the table with every stored value before
	 * recreating it.
	 */
	private static final int DATABASE_VERSION = 1;

	public ConfigDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// sKey as primary key allows only one row per key.
		db.execSQL("CREATE TABLE IF NOT EXISTS Config (sKey TEXT PRIMARY KEY, sValue TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS Config");
		onCreate(db);
	}
}
