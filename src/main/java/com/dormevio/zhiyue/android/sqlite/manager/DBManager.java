package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.sqlite.ZhiyueHelper;

/**
 * Base of the table managers: all of them share one helper, and so one open database, for the
 * whole application.
 */
public class DBManager {

	/**
	 * Built once, lazily, from the application context, so the static field never holds an
	 * activity.
	 */
	private static ZhiyueHelper helper;

	protected final SQLiteDatabase db;

	public DBManager(Context context) {
		this.db = getHelper(context).getWritableDatabase();
	}

	/**
	 * Synchronized so managers built at once on different threads still share the same helper.
	 */
	private static synchronized ZhiyueHelper getHelper(Context context) {
		if (helper == null) {
			helper = new ZhiyueHelper(context.getApplicationContext());
		}
		return helper;
	}
}
