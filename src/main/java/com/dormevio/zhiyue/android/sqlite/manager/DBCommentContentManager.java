/*
 * Stores and fetches comment text per user, article and comment in the comment_content table,
 * using the db handle inherited from DBManager. Rows are matched on the user, article and comment
 * ids together. Updating replaces a row by deleting that key and then inserting the new content.
 */
package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class DBCommentContentManager extends DBManager {

	public static final String TABLE_NAME = "comment_content";
	public static final String COMMENT_TYPE_ARTICLE = "article";

	public DBCommentContentManager(Context context) {
		super(context);
	}

	/**
	 * Returns null only when articleId is null. Otherwise it returns a new object even when no row
	 * matches, with fields as a fresh DBCommentContent has them, so callers should check the
	 * fields rather than compare the result with null.
	 */
	public DBCommentContent getCommentContent(String userId, String type,
			String articleId, String commentId) {
		DBCommentContent dbCommentContent = null;
		if (articleId != null) {
			Cursor cursor;
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query(
						TABLE_NAME,
						null,
						DBCommentContent._userId
								+ "=? and "
								+ DBCommentContent._articleId
								+ "=? and "
								+ DBCommentContent._commentId
								+ "=?",
						new String[] { userId, articleId, commentId }, null,
						null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(
						db,
						TABLE_NAME,
						null,
						DBCommentContent._userId
								+ "=? and "
								+ DBCommentContent._articleId
								+ "=? and "
								+ DBCommentContent._commentId
								+ "=?",
						new String[] { userId, articleId, commentId }, null,
						null, null);
			}
			List<DBCommentContent> dbCommentContents = new ArrayList<DBCommentContent>();
			dbCommentContent = new DBCommentContent();
			// One object is reused for every row, so if several rows match, the returned fields
			// are those of the last row read.
			while (cursor.moveToNext()) {
				dbCommentContent.userId = cursor.getString(cursor
						.getColumnIndex(DBCommentContent._userId));
				dbCommentContent.type = cursor.getString(cursor
						.getColumnIndex(DBCommentContent._type));
				dbCommentContent.articleId = cursor.getString(cursor
						.getColumnIndex(DBCommentContent._articleId));
				dbCommentContent.commentId = cursor.getString(cursor
						.getColumnIndex(DBCommentContent._commentId));
				dbCommentContent.commentText = cursor.getString(cursor
						.getColumnIndex(DBCommentContent._commentText));
				dbCommentContent.timeStamp = cursor.getString(cursor
						.getColumnIndex(DBCommentContent._timeStamp));
				dbCommentContents.add(dbCommentContent);
			}
			cursor.close();
		}
		return dbCommentContent;
	}

	public void addCommentContent(DBCommentContent dbCommentContent) {
		// setTransactionSuccessful marks the insert for commit. endTransaction in finally then
		// commits it, or rolls back if insert threw before the mark was set.
		db.beginTransaction();
		try {
			if (!(db instanceof SQLiteDatabase)) {
				db.insert(TABLE_NAME, null, dbCommentContent.toContentValues());
			} else {
				NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null,
						dbCommentContent.toContentValues());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteCommentContent(String userId, String articleId,
			String commentId) {
		// Removes every row whose three ids all match. If none match, nothing changes.
		if (!(db instanceof SQLiteDatabase)) {
			db.delete(TABLE_NAME, DBCommentContent._userId + "=? and "
					+ DBCommentContent._articleId + "=? and "
					+ DBCommentContent._commentId + "=?", new String[] { userId,
					articleId, commentId });
		} else {
			NBSSQLiteInstrumentation.delete(db, TABLE_NAME,
					DBCommentContent._userId + "=? and "
							+ DBCommentContent._articleId + "=? and "
							+ DBCommentContent._commentId + "=?",
					new String[] { userId, articleId, commentId });
		}
	}

	public void updateCommentContent(DBCommentContent dbCommentContent) {
		// null bind arguments are rejected by SQLite, so only delete a fully keyed row
		if (dbCommentContent.userId != null && dbCommentContent.articleId != null
				&& dbCommentContent.commentId != null) {
			// The delete comes before the insert so the new content replaces the old row instead
			// of adding a second row for the same key.
			deleteCommentContent(dbCommentContent.userId,
					dbCommentContent.articleId, dbCommentContent.commentId);
		}
		// With an incomplete key nothing is deleted, and the content is simply inserted.
		addCommentContent(dbCommentContent);
	}

}
