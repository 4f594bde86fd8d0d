/*
 * Holds a searched word and its time, and turns them into the schema and the insert values of a
 * two-column history table named by the caller, using the col_ constants as column names.
 */
package com.dormevio.zhiyue.android.sqlite.model;

import android.content.ContentValues;

/**
 * A row of "search_history": a searched word and when it was last searched (epoch milliseconds as
 * text).
 */
public class DBSearchHistory {

	public static final String col_word = "word";
	public static final String col_timeStamp = "timeStamp";

	String word;
	String timeStamp;

	/**
	 * timeStamp stays null here, so toContentValues writes a NULL time unless the field is set
	 * afterwards.
	 */
	public DBSearchHistory(String word) {
		this.word = word;
	}

	public DBSearchHistory(String word, String timeStamp) {
		this.word = word;
		this.timeStamp = timeStamp;
	}

	public static String toTableString(String tableName) {
		return "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ col_word + " TEXT, " + col_timeStamp + " TEXT)";
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(col_word, word);
		values.put(col_timeStamp, timeStamp);
		return values;
	}

	public String getWord() {
		return word;
	}

	public String getTimeStamp() {
		return timeStamp;
	}
}
