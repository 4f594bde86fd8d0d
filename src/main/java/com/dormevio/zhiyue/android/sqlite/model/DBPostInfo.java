/*
 * Maps one unsent column post between public fields and a SQLite row. toTableString gives the
 * schema for any table name, toContentValues gives the values to write, and the column constants
 * tie the two together.
 */
package com.dormevio.zhiyue.android.sqlite.model;

import android.content.ContentValues;

/**
 * A row of "post_info": the post a user is writing for a column, saved as he types (title, text,
 * images as JSON, contact) with the state of its upload.
 */
public class DBPostInfo {

	public static final String _userId = "userId";
	public static final String _clipId = "clipId";
	public static final String _clipName = "clipName";
	public static final String _title = "title";
	public static final String _content = "content";
	public static final String _imageIds = "imageIds";
	public static final String _hasContact = "hasContact";
	public static final String _contactName = "contactName";
	public static final String _contactAddr = "contactAddr";
	public static final String _contactTel = "contactTel";
	public static final String _uploadStat = "uploadStat";
	public static final String _timeStamp = "timeStamp";

	public String userId;
	public String clipId;
	public String clipName;
	public String title;
	public String content;
	public String imageIds;
	/**
	 * Stored as an INTEGER flag, not a boolean. The schema's DEFAULT 0 matters only for rows
	 * inserted without this column, because toContentValues always writes it, and a fresh object
	 * writes 0.
	 */
	public int hasContact;
	public String contactName;
	public String contactAddr;
	public String contactTel;
	public String uploadStat;
	public String timeStamp;

	public DBPostInfo() {
	}

	public static String toTableString(String tableName) {
		return "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ _userId + " TEXT, " + _clipId + " TEXT, " + _clipName + " TEXT, " + _title + " TEXT, "
				+ _content + " TEXT, " + _imageIds + " TEXT, " + _hasContact + " INTEGER DEFAULT 0, "
				+ _contactName + " TEXT, " + _contactAddr + " TEXT, " + _contactTel + " TEXT, " + _uploadStat
				+ " TEXT, " + _timeStamp + " TEXT)";
	}

	/**
	 * Every field is put, nulls included, so an update with these values overwrites every column
	 * with NULL where a field is null. _id is left out, so an insert gets a new one.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(_userId, userId);
		values.put(_clipId, clipId);
		values.put(_clipName, clipName);
		values.put(_title, title);
		values.put(_content, content);
		values.put(_imageIds, imageIds);
		values.put(_hasContact, hasContact);
		values.put(_contactName, contactName);
		values.put(_contactAddr, contactAddr);
		values.put(_contactTel, contactTel);
		values.put(_uploadStat, uploadStat);
		values.put(_timeStamp, timeStamp);
		return values;
	}
}
