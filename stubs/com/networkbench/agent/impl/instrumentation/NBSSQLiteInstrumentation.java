// Stand-in for the network-monitoring agent's SQLite hook (com.networkbench.agent.impl.instrumentation.
// NBSSQLiteInstrumentation): runs each statement on the given SQLiteDatabase and hands its duration to the agent.
package com.networkbench.agent.impl.instrumentation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.NBSAgent;

public class NBSSQLiteInstrumentation {

	public static Cursor query(SQLiteDatabase database, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		long start = System.nanoTime();
		Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		timed("query", table, start);
		return cursor;
	}

	public static Cursor query(SQLiteDatabase database, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		long start = System.nanoTime();
		Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		timed("query", table, start);
		return cursor;
	}

	public static long insert(SQLiteDatabase database, String table, String nullColumnHack, ContentValues values) {
		long start = System.nanoTime();
		long rowId = database.insert(table, nullColumnHack, values);
		timed("insert", table, start);
		return rowId;
	}

	public static int update(SQLiteDatabase database, String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		long start = System.nanoTime();
		int rows = database.update(table, values, whereClause, whereArgs);
		timed("update", table, start);
		return rows;
	}

	public static int delete(SQLiteDatabase database, String table, String whereClause, String[] whereArgs) {
		long start = System.nanoTime();
		int rows = database.delete(table, whereClause, whereArgs);
		timed("delete", table, start);
		return rows;
	}

	public static void execSQL(SQLiteDatabase database, String sql) throws SQLException {
		long start = System.nanoTime();
		database.execSQL(sql);
		timed("execSQL", sql, start);
	}

	private static void timed(String operation, String target, long startNanos) {
		NBSAgent.record("sqlite " + operation + " " + target + " " + (System.nanoTime() - startNanos) / 1000 + "us");
	}
}
