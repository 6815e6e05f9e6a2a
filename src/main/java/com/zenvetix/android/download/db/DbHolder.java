package com.zenvetix.android.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps each download's progress in SQLite, so a later download() of the same url and path
 * resumes where the last one stopped.
 */
public class DbHolder {

  private static final String DB_NAME = "download.db";
  private static final String TABLE = "download_info";

  /** One open database for the process, whichever holder asks. */
  private static SQLiteOpenHelper sharedHelper;

  private final SQLiteOpenHelper helper;

  public DbHolder(Context context) {
    helper = helper(context.getApplicationContext());
  }

  private static synchronized SQLiteOpenHelper helper(Context context) {
    if (sharedHelper != null) {
      return sharedHelper;
    }
    sharedHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
      @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, url TEXT, file_path TEXT,"
            + " size INTEGER NOT NULL DEFAULT 0, location INTEGER NOT NULL DEFAULT 0)");
      }

      @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
    return sharedHelper;
  }

  /**
   * The saved record, or null when none is kept for this id.
   */
  public FileInfo getFileInfo(String id) {
    try (Cursor cursor = helper.getReadableDatabase().rawQuery(
        "SELECT url, file_path, size, location FROM " + TABLE + " WHERE id = ?",
        new String[] {id})) {
      if (!cursor.moveToFirst()) {
        return null;
      }
      FileInfo info = new FileInfo(id, cursor.getString(0), cursor.getString(1));
      info.setSize(cursor.getLong(2));
      info.setDownloadLocation(cursor.getLong(3));
      return info;
    }
  }

  /**
   * Inserts the record or replaces the one with the same id.
   */
  public void saveFile(FileInfo info) {
    ContentValues values = new ContentValues();
    values.put("id", info.getId());
    values.put("url", info.getUrl());
    values.put("file_path", info.getFilePath());
    values.put("size", info.getSize());
    values.put("location", info.getDownloadLocation());
    helper.getWritableDatabase()
        .insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public void deleteFileInfo(String id) {
    helper.getWritableDatabase().delete(TABLE, "id = ?", new String[] {id});
  }
}
