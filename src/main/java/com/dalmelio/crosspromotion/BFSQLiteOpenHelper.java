/*
 * Opens the local SQLite database "dalmelio.crosspromotion.db" and defines its one table, which
 * has a text _ID primary key and AppName and Uid columns.
 */
package com.dalmelio.crosspromotion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BFSQLiteOpenHelper extends SQLiteOpenHelper {
    //定义数据库版本
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "dalmelio.crosspromotion.db";
    public BFSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Because _ID is the primary key, only one row can use the fixed "CurPlayer" id; AppName and
     * Uid are NOT NULL, so an insert that leaves either out is rejected.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据库表
        final String SQL_CREATE_TABLE = "CREATE TABLE " + BFContract.TestEntry.TABLE_NAME + "( " +
                BFContract.TestEntry._ID + " VARCHAR(200) PRIMARY KEY, " +
                BFContract.TestEntry.COLUMN_APP + " VARCHAR(200) NOT NULL, " +
                BFContract.TestEntry.COLUMN_UID + " VARCHAR(200) NOT NULL " +
                ");";

        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When DATABASE_VERSION is raised, the table is dropped and created again, so every stored
        // row is lost.
        db.execSQL("DROP TABLE IF EXISTS " + BFContract.TestEntry.TABLE_NAME);
        onCreate(db);
    }
}
