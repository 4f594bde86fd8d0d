/*
 * Stores post drafts in the post_info table, keyed by clip id and by the user id read once when
 * the manager is built. Every lookup, update and delete filters on both clip id and that stored
 * user id, so rows of other users are left alone. getPostinfo reads a whole row into a DBPostInfo,
 * and putPostInfo inserts a full row without checking for an existing one. Each update method
 * rewrites one group of columns and also stamps the row's time. The has overloads report whether a
 * matching row exists, so a caller can choose between inserting and updating.
 */
package com.dormevio.zhiyue.android.sqlite.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.sqlite.model.DBPostInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class DBPostInfoManager extends DBManager {

    static public final String TABLE_NAME = "post_info";
	/**
	 * Read from the application model in the constructor and never refreshed, so a manager built
	 * before the signed-in user changes keeps filtering on the earlier id.
	 */
	private final String userId;

    /**
     * Values written to the hasContact column through updatePostInfoContact and read back with
     * getInt in getPostinfo.
     */
    public static final int FLAG_HAS_CONTACT_YES = 1; 
    public static final int FLAG_HAS_CONTACT_NO = 0; 

    public DBPostInfoManager(Context context) {
		super(context);
        // Needs the application singleton and its model to be ready when the manager is built; a
        // null model here throws before any query can run.
        ZhiyueModel zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
        userId = zhiyueModel.getUserId();
	}

    // Returns an empty DBPostInfo when no row matches, null only for a blank clipId
    public DBPostInfo getPostinfo(String clipId) {
        DBPostInfo item = null;
        if (!StringUtils.isBlank(clipId)) {
            Cursor c;
            SQLiteDatabase database = this.db;
            // Clip id and user id are bound as arguments rather than spliced into the text, so ids
            // containing quotes need no escaping.
            String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
            String[] selectionArgs = new String[]{clipId, userId};
            // A non-null db is always a SQLiteDatabase, so the call goes through the
            // instrumentation wrapper, which takes the same arguments as the plain query.
            if (!(database instanceof SQLiteDatabase)) {
                c = database.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            } else {
                c = NBSSQLiteInstrumentation.query(database, TABLE_NAME, null, selection, selectionArgs, null, null, null);
            }
            // Created before the loop, so a clip with no stored row gives an object whose fields
            // are still unset.
            item = new DBPostInfo();
            // Each matching row overwrites every field, so if two rows share the clip and user
            // (putPostInfo does not prevent it), the values of the last row the cursor yields are
            // returned.
            while (c.moveToNext()) {
                item.userId = c.getString(c.getColumnIndex(DBPostInfo._userId));
                item.clipId = c.getString(c.getColumnIndex(DBPostInfo._clipId));
                item.clipName = c.getString(c.getColumnIndex(DBPostInfo._clipName));
                item.title = c.getString(c.getColumnIndex(DBPostInfo._title));
                item.content = c.getString(c.getColumnIndex(DBPostInfo._content));
                item.imageIds = c.getString(c.getColumnIndex(DBPostInfo._imageIds));
                item.hasContact = c.getInt(c.getColumnIndex(DBPostInfo._hasContact));
                item.contactName = c.getString(c.getColumnIndex(DBPostInfo._contactName));
                item.contactAddr = c.getString(c.getColumnIndex(DBPostInfo._contactAddr));
                item.contactTel = c.getString(c.getColumnIndex(DBPostInfo._contactTel));
                item.uploadStat = c.getString(c.getColumnIndex(DBPostInfo._uploadStat));
                item.timeStamp = c.getString(c.getColumnIndex(DBPostInfo._timeStamp));
            }
            c.close();
        }

        return item;
    }

    /**
     * Inserts every column that toContentValues supplies, without a duplicate check; calling it
     * twice for one clip leaves two rows, so has(String) can be checked first.
     */
    public void putPostInfo(DBPostInfo postInfo) {
        SQLiteDatabase database = this.db;
        ContentValues values = postInfo.toContentValues();
        if (!(database instanceof SQLiteDatabase)) {
            database.insert(TABLE_NAME, null, values);
        } else {
            NBSSQLiteInstrumentation.insert(database, TABLE_NAME, null, values);
        }
    }

    /**
     * The timestamp is the current epoch time in milliseconds as a decimal string, for example
     * 1234567 ms becomes "1234567". If no row matches, nothing changes and no row is created.
     */
    public void updatePostInfoTitle(String title, String clipId){
        ContentValues values = new ContentValues();
        values.put(DBPostInfo._title, title);
        values.put(DBPostInfo._timeStamp, String.valueOf(System.currentTimeMillis()));

        SQLiteDatabase database = this.db;
        String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
        String[] selectionArgs = new String[]{clipId, userId};
        if (!(database instanceof SQLiteDatabase)) {
            database.update(TABLE_NAME, values, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.update(database, TABLE_NAME, values, selection, selectionArgs);
        }
    }
    /**
     * Replaces only the content column and the timestamp; a missing row is not created.
     */
    public void updatePostInfoText(String text, String clipId){
        ContentValues values = new ContentValues();
        values.put(DBPostInfo._content, text);
        values.put(DBPostInfo._timeStamp, String.valueOf(System.currentTimeMillis()));

        SQLiteDatabase database = this.db;
        String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
        String[] selectionArgs = new String[]{clipId, userId};
        if (!(database instanceof SQLiteDatabase)) {
            database.update(TABLE_NAME, values, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.update(database, TABLE_NAME, values, selection, selectionArgs);
        }
    }
    /**
     * The JSON string is stored into the imageIds column as given; it is not parsed or checked
     * here.
     */
    public void updatePostInfoImgs(String imgsJson, String clipId){
        ContentValues values = new ContentValues();
        values.put(DBPostInfo._imageIds, imgsJson);
        values.put(DBPostInfo._timeStamp, String.valueOf(System.currentTimeMillis()));

        SQLiteDatabase database = this.db;
        String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
        String[] selectionArgs = new String[]{clipId, userId};
        if (!(database instanceof SQLiteDatabase)) {
            database.update(TABLE_NAME, values, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.update(database, TABLE_NAME, values, selection, selectionArgs);
        }
    }

    /**
     * All four contact columns are written together, so each one takes the passed value even when
     * the caller changed only one of them.
     */
    public void updatePostInfoContact(int hasContact, String contactName, String contactAddr, String contactTel, String clipId){
        ContentValues values = new ContentValues();
        values.put(DBPostInfo._hasContact, hasContact);
        values.put(DBPostInfo._contactName, contactName);
        values.put(DBPostInfo._contactAddr, contactAddr);
        values.put(DBPostInfo._contactTel, contactTel);
        values.put(DBPostInfo._timeStamp, String.valueOf(System.currentTimeMillis()));

        SQLiteDatabase database = this.db;
        String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
        String[] selectionArgs = new String[]{clipId, userId};
        if (!(database instanceof SQLiteDatabase)) {
            database.update(TABLE_NAME, values, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.update(database, TABLE_NAME, values, selection, selectionArgs);
        }
    }

    public void updateUploadstat(UploadStat uploadStat, String clipId) {
        ContentValues values = new ContentValues();
        // Stored as the enum's string form; a null uploadStat throws before anything is written.
        values.put(DBPostInfo._uploadStat, uploadStat.toString());
        values.put(DBPostInfo._timeStamp, String.valueOf(System.currentTimeMillis()));

        SQLiteDatabase database = this.db;
        String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
        String[] selectionArgs = new String[]{clipId, userId};
        if (!(database instanceof SQLiteDatabase)) {
            database.update(TABLE_NAME, values, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.update(database, TABLE_NAME, values, selection, selectionArgs);
        }
    }

    /**
     * Touches only the timestamp, leaving the content and upload state as they were.
     */
    public void updateUploadTimestamp(String clipId){
        ContentValues values = new ContentValues();
        values.put(DBPostInfo._timeStamp, String.valueOf(System.currentTimeMillis()));

        SQLiteDatabase database = this.db;
        String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
        String[] selectionArgs = new String[]{clipId, userId};
        if (!(database instanceof SQLiteDatabase)) {
            database.update(TABLE_NAME, values, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.update(database, TABLE_NAME, values, selection, selectionArgs);
        }
    }

    public void clearUploadstat(String clipId) {
        ContentValues values = new ContentValues();
        // Blanks the upload state rather than deleting the row, so the draft's other columns stay.
        values.put(DBPostInfo._uploadStat, "");
        values.put(DBPostInfo._timeStamp, String.valueOf(System.currentTimeMillis()));

        SQLiteDatabase database = this.db;
        String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
        String[] selectionArgs = new String[]{clipId, userId};
        if (!(database instanceof SQLiteDatabase)) {
            database.update(TABLE_NAME, values, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.update(database, TABLE_NAME, values, selection, selectionArgs);
        }
    }

    /**
     * Removes every row for this clip and the current user, including any duplicates left by
     * repeated inserts.
     */
    public void deletePostInfo(String clipId){
        SQLiteDatabase database = this.db;
        String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
        String[] selectionArgs = new String[]{clipId, userId};
        if (!(database instanceof SQLiteDatabase)) {
            database.delete(TABLE_NAME, selection, selectionArgs);
        } else {
            NBSSQLiteInstrumentation.delete(database, TABLE_NAME, selection, selectionArgs);
        }
    }

    /**
     * Matches on the user id carried by the post, not on the manager's own userId, so it can find
     * a row saved under another user.
     */
    public boolean has(DBPostInfo postInfo) {
        Cursor c;
        SQLiteDatabase database = this.db;
        String[] columns = new String[]{"_id"};
        String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
        String[] selectionArgs = new String[]{postInfo.clipId, postInfo.userId};
        if (!(database instanceof SQLiteDatabase)) {
            c = database.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        } else {
            c = NBSSQLiteInstrumentation.query(database, TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        }
        // Starts at -1 so an empty cursor gives false; the loop reads only the first row and
        // breaks, so a found row with _id 1 gives true.
        int id = -1;
        while (c.moveToNext()) {
            id = c.getInt(c.getColumnIndex("_id"));
            break;
        }
        c.close();
        return id >= 0;
    }

    /**
     * Same check as the overload above, but scoped to the user id captured in the constructor.
     */
    public boolean has(String clipId) {
        Cursor c;
        SQLiteDatabase database = this.db;
        String[] columns = new String[]{"_id"};
        String selection = DBPostInfo._clipId + "=? and " + DBPostInfo._userId + "=?";
        String[] selectionArgs = new String[]{clipId, userId};
        if (!(database instanceof SQLiteDatabase)) {
            c = database.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        } else {
            c = NBSSQLiteInstrumentation.query(database, TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        }
        int id = -1;
        while (c.moveToNext()) {
            id = c.getInt(c.getColumnIndex("_id"));
            break;
        }
        c.close();
        return id >= 0;
    }
}
