package com.dormevio.zhiyue.android.sqlite.model;

/**
 * The service search history table: its rows are DBSearchSecondHistory rows, so it has the same
 * columns.
 */
public class DBSearchServiceHistory {

	private DBSearchServiceHistory() {
	}

	/**
	 * Delegates so both tables always keep identical columns.
	 */
	public static String toTableString(String tableName) {
		return DBSearchSecondHistory.toTableString(tableName);
	}
}
