/*
 * Caches a JSON string and a timestamp per key in the user_info table. getUserInfo returns the
 * first row for a key, or null when none exists. addUserInfo inserts inside a transaction and
 * deleteUserInfo removes every row for a key. updateUserInfo replaces a key's data by calling
 * delete and then add, in that order.
 */
package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.sqlite.model.DBUserInfo;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class DbUserInfoManager extends DBManager {

    static public final String TABLE_NAME = "user_info";

    public DbUserInfoManager(Context context) {
        super(context);
    }

    /**
     * Only the first matching row is read; extra rows with the same key are ignored.
     */
    public DBUserInfo getUserInfo(String key) {
        DBUserInfo item = null;
        Cursor c;

        SQLiteDatabase database = this.db;
        String selection = DBUserInfo._key + "=?";
        String[] selectionArgs = new String[]{key};
        if (!(database instanceof SQLiteDatabase)) {
            c = database.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        } else {
            c = NBSSQLiteInstrumentation.query(database, TABLE_NAME, null, selection, selectionArgs, null, null, null);
        }
        // The cursor is closed on both branches, so it is released whether or not a row was found.
        if (c.moveToNext()) {
            item = new DBUserInfo();
            item.key = c.getString(c.getColumnIndex(DBUserInfo._key));
            item.json = c.getString(c.getColumnIndex(DBUserInfo._json));
            item.timeStamp = c.getString(c.getColumnIndex(DBUserInfo._timeStamp));
            c.close();
        } else {
            c.close();
        }

        return item;
    }

    public void addUserInfo(DBUserInfo userInfo) {
        // The insert is kept only if setTransactionSuccessful is reached; if the insert throws,
        // endTransaction in the finally block rolls it back.
        db.beginTransaction();
        try {
            SQLiteDatabase database = this.db;
            ContentValues values = userInfo.toContentValues();
            if (!(database instanceof SQLiteDatabase)) {
                database.insert(TABLE_NAME, null, values);
            } else {
                NBSSQLiteInstrumentation.insert(database, TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteUserInfo(String key) {
        SQLiteDatabase database = this.db;
        String selection = DBUserInfo._key + "=?";
        String[] selectionArgs = new String[]{key};
        if (!(database instanceof SQLiteDatabase)) {
            database.delete(TABLE_NAME, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.delete(database, TABLE_NAME, selection, selectionArgs);
        }
    }

    public void updateUserInfo(DBUserInfo userInfo) {
        // Deleting first removes every row for the key, so when the insert succeeds exactly one
        // row remains. The delete runs outside the insert's transaction, so between the two calls
        // the key has no row.
        deleteUserInfo(userInfo.key);
        addUserInfo(userInfo);
    }
}
