/*
 * Opens the SQLite database "db_wn" and creates the video_download4 table, which holds one row per
 * download with user, video, URL, length, download position and three text columns named extends1
 * to extends3. SQLiteOpenHelper calls onCreate on first open and onUpgrade when dbVersion rises
 * above the stored version.
 */
package com.cynefen.utils.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDownloadDbHelper extends SQLiteOpenHelper {

    private static final String dbName = "db_wn";
    /**
     * Raising this number makes the next open run onUpgrade.
     */
    private static final int dbVersion = 1;
    private final String tag = "DBHelper";
    public final String tableName = "video_download4";
    private final String createTableSql = " CREATE TABLE " + tableName + " ( " +
            "id integer primary key autoincrement, " +
            "user_id text, " +
            "video_id text, " +
            "video_name text, " +
            "video_url text, " +
            "video_length integer,  " +
            "download_position integer, " +
            "extends1 text,  " +
            "extends2 text,  " +
            "extends3 text " +
            ")";

    public VideoDownloadDbHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the whole table and recreates it empty, so every stored download row is
        // lost on any version increase.
        db.execSQL(" drop table if exists " + tableName);
        db.execSQL(createTableSql);
    }

}
