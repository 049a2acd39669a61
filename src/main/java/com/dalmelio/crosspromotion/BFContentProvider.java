/*
 * Exposes one SQLite table through a ContentProvider. Every method gets the database from
 * BFSQLiteOpenHelper and runs the call on BFContract.TestEntry's table; the uri argument selects
 * nothing.
 */
package com.dalmelio.crosspromotion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the current player's row to the sister apps. Inserting a row with an existing _ID
 * replaces it.
 */
public class BFContentProvider extends ContentProvider {

    private BFSQLiteOpenHelper m_DbHelper;

    @Override
    public boolean onCreate() {
        // This only builds the helper; the first getReadableDatabase or getWritableDatabase call
        // opens the database itself.
        m_DbHelper = new BFSQLiteOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return m_DbHelper.getReadableDatabase().query(BFContract.TestEntry.TABLE_NAME,
                projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes the row that clashes on a unique key such as _ID and then
        // inserts the new one, so saving the current player twice leaves one row.
        long id = m_DbHelper.getWritableDatabase().insertWithOnConflict(BFContract.TestEntry.TABLE_NAME,
                null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure, which the caller sees as a null uri.
        return id < 0 ? null : BFContract.TestEntry.buildUri(id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return m_DbHelper.getWritableDatabase().delete(BFContract.TestEntry.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return m_DbHelper.getWritableDatabase().update(BFContract.TestEntry.TABLE_NAME, values, selection, selectionArgs);
    }
}
