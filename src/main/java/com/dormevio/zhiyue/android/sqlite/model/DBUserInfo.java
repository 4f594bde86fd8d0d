/*
 * Maps a key, JSON and time row to and from its SQLite schema and insert values.
 */
package com.dormevio.zhiyue.android.sqlite.model;

import android.content.ContentValues;

/**
 * A row of "user_info": a JSON blob stored under a key.
 */
public class DBUserInfo {

	public static final String _key = "key";
	public static final String _json = "json";
	public static final String _timeStamp = "timeStamp";

	public String key;
	public String json;
	public String timeStamp;

	public DBUserInfo() {
	}

	/**
	 * The schema puts no UNIQUE constraint on key, so keeping one row per key is up to whoever
	 * writes the table.
	 */
	public static String toTableString(String tableName) {
		return "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ _key + " TEXT, " + _json + " TEXT, " + _timeStamp + " TEXT)";
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(_key, key);
		values.put(_json, json);
		values.put(_timeStamp, timeStamp);
		return values;
	}
}
