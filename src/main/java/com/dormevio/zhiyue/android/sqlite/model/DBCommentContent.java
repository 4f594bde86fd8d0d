/*
 * Maps one saved comment draft between its public fields and a SQLite row. toTableString builds
 * the schema for whatever table name it is given, toContentValues turns the fields into values for
 * an insert or update, and the column constants below are the names both of them use.
 */
package com.dormevio.zhiyue.android.sqlite.model;

import android.content.ContentValues;

/**
 * A row of "comment_content": the text a user began to write as a comment (or reply) on an
 * article, kept until it is sent.
 */
public class DBCommentContent {

	/**
	 * Each constant is both a column created in toTableString and a key in toContentValues, so the
	 * schema and the written values always agree.
	 */
	public static final String _userId = "userId";
	public static final String _type = "type";
	public static final String _articleId = "articleId";
	public static final String _commentId = "commentId";
	public static final String _commentText = "commentText";
	public static final String _timeStamp = "timeStamp";

	public String userId;
	public String type;
	public String articleId;
	public String commentId;
	public String commentText;
	public String timeStamp;

	public DBCommentContent() {
	}

	public DBCommentContent(String userId, String type, String articleId, String commentId, String commentText,
			String timeStamp) {
		this.userId = userId;
		this.type = type;
		this.articleId = articleId;
		this.commentId = commentId;
		this.commentText = commentText;
		this.timeStamp = timeStamp;
	}

	/**
	 * _id exists only in the schema and not in toContentValues, so each insert gets a new
	 * autoincrement id. IF NOT EXISTS makes the call harmless when the table is already there, but
	 * it also never alters an existing table's columns.
	 */
	public static String toTableString(String tableName) {
		return "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ _userId + " TEXT, " + _type + " TEXT, " + _articleId + " TEXT, " + _commentId + " TEXT, "
				+ _commentText + " TEXT, " + _timeStamp + " TEXT)";
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(_userId, userId);
		values.put(_type, type);
		values.put(_articleId, articleId);
		values.put(_commentId, commentId);
		values.put(_commentText, commentText);
		values.put(_timeStamp, timeStamp);
		return values;
	}

	public String getUserId() {
		return userId;
	}

	public String getType() {
		return type;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getCommentText() {
		return commentText;
	}

	public String getTimeStamp() {
		return timeStamp;
	}
}
