/*
 * Keeps recently searched words in the search_history table. getAll returns up to 20 words ordered
 * by their timestamp column, newest first. put looks the word up with has and either inserts a new
 * row or rewrites the row it found, which keeps one row per word as long as every write goes
 * through put. delete removes rows by word and clear empties the whole table.
 */
package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.sqlite.model.DBSearchHistory;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class DBSearchHistoryManager extends DBManager {

    static public final String TABLE_NAME = "search_history";

    public DBSearchHistoryManager(Context context) {
        super(context);
    }

    // Newest 20 words first
    public List<DBSearchHistory> getAll() {
        List<DBSearchHistory> searchHistories = new ArrayList<DBSearchHistory>();
        Cursor c;

        SQLiteDatabase database = this.db;
        // Only the word column is requested, which is why the loop below reads column index 0.
        String[] columns = new String[]{DBSearchHistory.col_word};
        String orderBy = DBSearchHistory.col_timeStamp + " desc";
        // The query API takes the limit as a string; older rows beyond 20 stay in the table but
        // are never returned.
        String limit = "20";
        if (!(database instanceof SQLiteDatabase)) {
            c = database.query(TABLE_NAME, columns, null, null, null, null, orderBy, limit);
        } else {
            c = NBSSQLiteInstrumentation.query(database, TABLE_NAME, columns, null, null, null, null, orderBy, limit);
        }
        while (c.moveToNext()) {
            int index = 0;
            String word = c.getString(index);
            DBSearchHistory search = new DBSearchHistory(word);
            searchHistories.add(search);
        }
        c.close();

        return searchHistories;

    }

    public void put(DBSearchHistory searchHistory) {
        // has gives -1 when the word is absent, which selects the insert branch.
        int id = has(searchHistory.getWord());
        if (id < 0) {
            SQLiteDatabase database = this.db;
            ContentValues values = searchHistory.toContentValues();
            if (!(database instanceof SQLiteDatabase)) {
                database.insert(TABLE_NAME, null, values);
            } else {
                NBSSQLiteInstrumentation.insert(database, TABLE_NAME, null, values);
            }
        } else {
            // Updating by _id keeps the row count unchanged and overwrites the columns
            // toContentValues supplies, including any timestamp it carries.
            SQLiteDatabase database = this.db;
            ContentValues values = searchHistory.toContentValues();
            String whereClause = "_id = ?";
            String[] whereArgs = new String[]{id + ""};
            if (!(database instanceof SQLiteDatabase)) {
                database.update(TABLE_NAME, values, whereClause, whereArgs);
            } else {
                NBSSQLiteInstrumentation.update(database, TABLE_NAME, values, whereClause, whereArgs);
            }
        }
    }

    // Returns the row id of the word, or -1 if it is not stored
    public int has(String word) {
        Cursor c;

        SQLiteDatabase database = this.db;

        String[] columns = new String[]{"_id"};
        String selection = DBSearchHistory.col_word + " = ?";
        String[] selectionArgs = new String[]{word};

        if (!(database instanceof SQLiteDatabase)) {
            c = database.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        } else {
            c = NBSSQLiteInstrumentation.query(database, TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        }

        int id;
        // Takes the first row's id only; column 0 is _id because it is the sole requested column.
        if (c.moveToNext()) {
            id = c.getInt(0);
        } else {
            id = -1;
        }
        c.close();
        return id;
    }

    /**
     * Deletes every row holding the word, not just one.
     */
    public void delete(DBSearchHistory searchHistory) {
        SQLiteDatabase database = this.db;
        String selection = DBSearchHistory.col_word + "= ?";
        String[] selectionArgs = new String[]{searchHistory.getWord()};
        if (!(database instanceof SQLiteDatabase)) {
            database.delete(TABLE_NAME, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.delete(database, TABLE_NAME, selection, selectionArgs);
        }
    }

    public void clear() {
        SQLiteDatabase database = this.db;
        if (!(database instanceof SQLiteDatabase)) {
            // A null where clause deletes all rows of the table.
            database.delete(TABLE_NAME, null, null);
        } else {
            NBSSQLiteInstrumentation.delete(database, TABLE_NAME, null, null);
        }
    }

}
