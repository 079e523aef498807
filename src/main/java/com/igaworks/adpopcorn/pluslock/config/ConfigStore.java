/*
 * Keeps a small key–value settings store in an SQLite table named Config, with rows holding an
 * sKey and an sValue string. Every typed put converts its value to a string and passes it to
 * insert. insert reads the key first, then either adds a row or hands off to update, and a null
 * value deletes the key instead. Every typed get reads the raw string through getString and parses
 * it, falling back to the caller's default. Each call opens its own ConfigDbHelper and writable
 * database, closes them in finally, prints or logs any exception, and returns a neutral value
 * after one.
 */
package com.igaworks.adpopcorn.pluslock.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ConfigStore {
	/**
	 * The int is stored as its decimal text, for example 42 becomes "42", so getInt and getLong
	 * can parse it back later.
	 */
	public static void putInt(Context p_oContext, String p_sKey, int p_iValue) {
		insert(p_oContext, p_sKey, Integer.toString(p_iValue));
	}

	public static void putLong(Context p_oContext, String p_sKey, long p_lValue) {
		insert(p_oContext, p_sKey, Long.toString(p_lValue));
	}

	public static void putString(Context p_oContext, String p_sKey, String p_sValue) {
		insert(p_oContext, p_sKey, p_sValue);
	}

	public static void putBoolean(Context p_oContext, String p_sKey, boolean p_bValue) {
		insert(p_oContext, p_sKey, Boolean.toString(p_bValue));
	}

	/**
	 * A missing, empty or unparsable value yields p_iDefault. For example, "42" gives 42, while
	 * "abc" is logged and gives the default.
	 */
	public static int getInt(Context p_oContext, String p_sKey, int p_iDefault) {
		
		String sValue = getString(p_oContext, p_sKey);
		int iReturnInt = p_iDefault;

		if ( (sValue != null) && (sValue.isEmpty() == false) ) {
			try { 
				iReturnInt = Integer.parseInt(sValue); 
			}
			catch(NumberFormatException nfe) { 
				Log.i("Tag", "NumberFormatException: " + "Property.getInt()" ); 
			}
		}
		
		return iReturnInt;
	}

	public static long getLong(Context p_oContext, String p_sKey, long p_lDefault) {
		String sValue = getString(p_oContext, p_sKey);
		long lReturnLong = p_lDefault;

		if ( (sValue != null) && (sValue.isEmpty() == false) ) {
			try { 
				lReturnLong = Long.parseLong(sValue); 
			}
			catch(NumberFormatException nfe) { 
				Log.i("Tag", "NumberFormatException: " + "Property.getLong()" ); 
			}
		}
		
		return lReturnLong;
	}

	/**
	 * Returns null when no row matches the key or the query throws, which callers treat as "not
	 * set".
	 */
	public static String getString(Context p_oContext, String p_sKey) {
		ConfigDbHelper oConfigDbHelper = null;
		SQLiteDatabase oSqliteDatabase = null;
		Cursor oConfigCursor = null;
		String sReturnValue = null;

		try {
			oConfigDbHelper = new ConfigDbHelper(p_oContext);
			oSqliteDatabase = oConfigDbHelper.getWritableDatabase();

			// A bound parameter matches the key as an exact string, so a key containing quotes
			// cannot break the clause.
			oConfigCursor = oSqliteDatabase.query("Config", null, "sKey=?", new String[] { p_sKey }, null, null, null);

			if ((oConfigCursor != null) && (oConfigCursor.moveToFirst())) {
				// column 1 holds the stored value
				sReturnValue = oConfigCursor.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oConfigCursor != null) {
				oConfigCursor.close();
			}

			if (oConfigDbHelper != null) {
				oConfigDbHelper.close();
			}

			if (oSqliteDatabase != null) {
				oSqliteDatabase.close();
			}
		}

		return sReturnValue;


	}

	/**
	 * An empty stored string counts as unset here and returns p_sDefault, unlike the one-argument
	 * getString, which returns "" as is.
	 */
	public static String getString(Context p_oContext, String p_sKey, String p_sDefault) {
		String sValue = getString(p_oContext, p_sKey);
		String sReturnString = p_sDefault;

		if ( (sValue != null) && (sValue.isEmpty() == false) ) {
			sReturnString = sValue;
		}
		
		return sReturnString;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case. Any other non-empty text, such
	 * as "yes", gives false rather than p_bDefault.
	 */
	public static boolean getBoolean(Context p_oContext, String p_sKey, boolean p_bDefault) {
		String sValue = getString(p_oContext, p_sKey);
		boolean bReturnBoolean = p_bDefault;

		if ( (sValue != null) && (sValue.isEmpty() == false) ) {
			try {
				bReturnBoolean = Boolean.parseBoolean(sValue);
			} catch (Exception e) {
				Log.i("Tag", "Exception: " + "Property.getBoolean()" );
			}
		}
		
		return bReturnBoolean;
	}

	/**
	 * Returns the number of deleted rows, or 0 when the key is absent or the delete throws.
	 */
	public static int remove(Context p_oContext, String p_sKey) {
		ConfigDbHelper oConfigDbHelper = null;
		SQLiteDatabase oSqliteDatabase = null;
		int iDeleteCount = 0;

		try {
			oConfigDbHelper = new ConfigDbHelper(p_oContext);
			oSqliteDatabase = oConfigDbHelper.getWritableDatabase();

			if (oSqliteDatabase != null) {
				iDeleteCount = oSqliteDatabase.delete("Config", "sKey=?", new String[] { p_sKey });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oConfigDbHelper != null) {
				oConfigDbHelper.close();
			}

			if (oSqliteDatabase != null) {
				oSqliteDatabase.close();
			}
		}

		return iDeleteCount;
	}
	
	/**
	 * The return value depends on the branch taken. A new row returns its row id, an existing key
	 * returns update's changed-row count, and a null value returns 0 after removing the key.
	 */
	public static long insert(Context p_oContext, String p_sKey, String p_sValue) {
		ConfigDbHelper oConfigDbHelper = null;
		SQLiteDatabase oSqliteDatabase = null;
		long lReturnRowId = 0;

		//null인 경우, remove 함수 호출
		if(p_sValue == null) {
			remove(p_oContext, p_sKey);
		}
		else {
			// Reading first keeps each key to one row, because a key already present goes to
			// update instead of adding a duplicate row.
			String sOldValue = getString(p_oContext, p_sKey);
			
			//Key가 존재하지 않는 경우, insert
			if(sOldValue == null) {
				try {
					oConfigDbHelper = new ConfigDbHelper(p_oContext);
					oSqliteDatabase = oConfigDbHelper.getWritableDatabase();

					if (oSqliteDatabase != null) {
						ContentValues oContentValues = new ContentValues();

						if (p_sKey != null) {
							oContentValues.put("sKey", p_sKey);
						}

						if (p_sValue != null) {
							oContentValues.put("sValue", p_sValue);
						}

						lReturnRowId = oSqliteDatabase.insert("Config", null, oContentValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (oConfigDbHelper != null) {
						oConfigDbHelper.close();
					}

					if (oSqliteDatabase != null) {
						oSqliteDatabase.close();
					}
				}
			}
			//이미 해당 Key가 존재하는 경우, update
			else {
				lReturnRowId = update(p_oContext, p_sKey, p_sValue);
			}
		}
		
		return lReturnRowId;
	}
	
	/**
	 * Only sValue is rewritten, and the row is matched by sKey. If no row has that key, nothing is
	 * inserted and 0 is returned.
	 */
	public static int update(Context p_oContext, String p_sKey, String p_sValue) {
		ConfigDbHelper oConfigDbHelper = null;
		SQLiteDatabase oSqliteDatabase = null;
		int iUpdateCount = 0;

		try {
			oConfigDbHelper = new ConfigDbHelper(p_oContext);
			oSqliteDatabase = oConfigDbHelper.getWritableDatabase();

			if (oSqliteDatabase != null) {
				ContentValues oContentValues = new ContentValues();

				// A null value deletes the key rather than storing null, the same as in insert,
				// and the count stays 0.
				if(p_sValue == null) {
					remove(p_oContext, p_sKey);
				}
				else {
					oContentValues.put("sValue", p_sValue);
					iUpdateCount = oSqliteDatabase.update("Config", oContentValues, "sKey=?", new String[] { p_sKey } );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oConfigDbHelper != null) {
				oConfigDbHelper.close();
			}

			if (oSqliteDatabase != null) {
				oSqliteDatabase.close();
			}
		}

		return iUpdateCount;
	}

}
