/*
 * Creates and migrates the local SQLite database that holds user info, search histories, comment
 * content and post info. onCreate builds all six tables on a fresh install. onUpgrade adds only
 * the tables the stored schema lacks, chosen by the version it was at. Each table's DDL comes from
 * its model class's toTableString, and each statement goes through
 * NBSSQLiteInstrumentation.execSQL when db is a SQLiteDatabase.
 */
package com.dormevio.zhiyue.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.sqlite.model.DBPostInfo;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchSecondHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchServiceHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBUserInfo;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class ZhiyueHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "zhiYue.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion. A
	 * new table then needs a line in onCreate, plus creation in every onUpgrade case for versions
	 * that lack it.
	 */
	private static final int DATABASE_VERSION = 6;

	public ZhiyueHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The order follows the versions in which tables appear in onUpgrade. Upgrading from
		// version 1 creates every table except user_info, so version 1 held only that one.
		String sql = DBUserInfo.toTableString("user_info");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sql);
		}

		sql = DBSearchHistory.toTableString("search_history");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sql);
		}

		sql = DBCommentContent.toTableString("comment_content");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sql);
		}

		sql = DBSearchSecondHistory
				.toTableString("search_second_history");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sql);
		}

		sql = DBSearchServiceHistory
				.toTableString("search_service_history");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sql);
		}

		sql = DBPostInfo.toTableString("post_info");
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(db, sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = null;

		// Cases do not fall through, so each one must itself create every table missing at that
		// old version. Example: upgrading from 3 to 6 runs only case 3, which creates
		// search_second_history, search_service_history and post_info. No existing table is
		// dropped, so stored rows survive.
		switch (oldVersion) {
		// Version 1 had only user_info, so all five later tables are created here.
		case 1:
			sql = DBSearchHistory.toTableString("search_history");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}

			sql = DBCommentContent.toTableString("comment_content");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}

			sql = DBSearchSecondHistory
					.toTableString("search_second_history");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			sql = DBSearchServiceHistory
					.toTableString("search_service_history");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}

			sql = DBPostInfo.toTableString("post_info");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			break;
		// Version 2 already had search_history, so four tables are created.
		case 2:
			sql = DBCommentContent.toTableString("comment_content");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}

			sql = DBSearchSecondHistory
					.toTableString("search_second_history");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}

			sql = DBSearchServiceHistory
					.toTableString("search_service_history");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			sql = DBPostInfo.toTableString("post_info");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			break;
		// Version 3 already had comment_content.
		case 3:
			sql = DBSearchSecondHistory
					.toTableString("search_second_history");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			sql = DBSearchServiceHistory
					.toTableString("search_service_history");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			sql = DBPostInfo.toTableString("post_info");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			break;
		// Version 4 lacks only search_service_history and post_info.
		case 4:
			sql = DBSearchServiceHistory
					.toTableString("search_service_history");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			sql = DBPostInfo.toTableString("post_info");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
			break;
		// Version 5 lacks only post_info. Control then runs into default, which does nothing more.
		case 5:
			sql = DBPostInfo.toTableString("post_info");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
		// Any other old version creates no table.
		default:
			break;
		}
	}

}
