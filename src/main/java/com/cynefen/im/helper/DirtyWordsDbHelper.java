/*
 * Keeps a word list in one SQLite table in its own database file, with one word per row under an
 * integer key. replaceDirtyWords swaps the whole list in a single transaction: it clears the
 * table, resets its key counter, then inserts each given string. loadDirtyWords reads every stored
 * word, and searchDirtyWords returns the words that contain a substring. tableExists guards the
 * clearing step, so a missing table or a missing sqlite_sequence does not make it fail.
 */
package com.cynefen.im.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class DirtyWordsDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "dirty_lib.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "dirty_words";

    public DirtyWordsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has only an integer primary key and a text column, and 'if not exists' makes
        // the statement harmless when the table is already there.
        String createTableSql = "create table if not exists " + TABLE_NAME + " (Id integer primary key, dirty text)";
        db.execSQL(createTableSql);
    }

    /**
     * With DB_VERSION at 1 this is not reached, and raising the version without adding steps here
     * leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Runs inside the caller's transaction, so the delete and the key reset roll back together
     * with the later inserts if anything fails.
     */
    private void clearDirtyWordsTable(SQLiteDatabase db) {
        //清空表数据
        if (tableExists(db, TABLE_NAME)) {
            db.execSQL("delete from " + TABLE_NAME);
        }
        //重置主键ID
        if (tableExists(db, "sqlite_sequence")){
            // SQLite creates sqlite_sequence only for AUTOINCREMENT tables, so it may be absent;
            // the check above avoids a 'no such table' error.
            db.execSQL("update sqlite_sequence SET seq = 0 where name = '" + TABLE_NAME + "'");
        }
    }

    /**
     * Replaces the stored list with rows in their given order, and an empty list leaves the table
     * empty. Any exception is printed and swallowed, for example bindString throwing on a null
     * element. Because setTransactionSuccessful is then skipped, the old words stay. The database
     * is closed afterwards.
     */
    public void replaceDirtyWords(List<String> rows) {
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            database.beginTransaction();
            try {
                clearDirtyWordsTable(database);

                // One compiled statement is rebound for each row instead of building SQL per word,
                // and the inner finally closes it even if an insert throws.
                SQLiteStatement stat = database.compileStatement("insert into "
                                + DirtyWordsDbHelper.TABLE_NAME
                                + " (dirty) values(?)");
                try {
                    for (String row : rows) {
                        stat.bindString(1, row);
                        stat.executeInsert();
                    }
                } finally {
                    stat.close();
                }
                // This is marked only after every insert has run, so endTransaction commits; on
                // any earlier throw it rolls back instead.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Matches with LIKE '%keyword%', so keyword "ab" finds "cab" and "abc". LIKE ignores ASCII
     * case, and % or _ inside keyword act as wildcards. A null keyword becomes the text "null" in
     * the pattern. Unlike the other readers, this method lets exceptions reach the caller.
     */
    public List<String> searchDirtyWords(String keyword) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " where dirty like ? ", new String[] {"%" + keyword + "%"});

        List<String> dirtyWords = new ArrayList<>();
        if (cursor == null) {
            return dirtyWords;
        }

        if (cursor.moveToFirst()) {
            do {
                String dirty = cursor.getString(cursor.getColumnIndex("dirty"));

                dirtyWords.add(dirty);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return dirtyWords;
    }

    /**
     * Returns every stored word in SQLite's scan order, since the query has no ORDER BY. On an
     * error it prints the stack trace and returns what was collected so far, which may be empty.
     */
    public List<String> loadDirtyWords() {
        List<String> dirtyWords = new ArrayList<>();

        SQLiteDatabase database = null;

        try {
            database = this.getWritableDatabase();
            Cursor cursor = database.rawQuery("select * from " + TABLE_NAME, new String[]{});
            if (cursor == null) {
                return dirtyWords;
            }

            if (cursor.moveToFirst()) {
                do {
                    String dirty = cursor.getString(cursor.getColumnIndex("dirty"));
                    dirtyWords.add(dirty);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return dirtyWords;
    }

    /**
     * 判断某张表是否存在
     * @param tableName
     *            表名
     */
    public boolean tableExists(SQLiteDatabase db , String tableName) {
        // Counts sqlite_master rows of type 'table' with the trimmed name, and a count above zero
        // gives true. A null name or a failed query gives false.
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        SQLiteDatabase database = db;
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            // The name is trimmed first, so " dirty_words " still matches dirty_words.
            cursor = database.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
