/*
 * Implements WebAppDao on a RoomDatabase. The constructor builds two statement adapters: one for
 * INSERT OR REPLACE of all twelve WebAppInfo columns and one for DELETE by appId. Each write
 * method runs its adapter inside a transaction. Both read methods acquire a pooled
 * RoomSQLiteQuery, bind any parameter, look up each column index by name and copy each row into a
 * new WebAppInfo through its twelve-argument constructor. Each read closes its cursor and releases
 * its statement in finally, so both happen even when mapping throws.
 */
package com.zenvetix.android.sandbox.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class WebAppDao_Impl implements WebAppDao {
  /**
   * Database that the two adapters and both queries all run against.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert. Its bind fills the twelve placeholders of createQuery in column
   * order.
   */
  private final EntityInsertionAdapter<WebAppInfo> __insertionAdapterOfWebAppInfo;

  /**
   * Reused for every delete. Only appId is bound, so the entity's other fields do not affect which
   * row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<WebAppInfo> __deletionAdapterOfWebAppInfo;

  public WebAppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWebAppInfo = new EntityInsertionAdapter<WebAppInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes an existing row with the same appId and writes the new one, matching
        // onConflict = 1 in WebAppDao. For example, inserting appId "a" twice leaves one row
        // holding the second call's values. The column order here must match the 1-based positions
        // used in bind.
        return "INSERT OR REPLACE INTO `TABLE_WEB_APP_INFO` (`appId`,`appName`,`icon`,`downloadUrl`,`url`,`md5`,`version`,`currentVersion`,`priority`,`online`,`updateTime`,`testConfig`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebAppInfo value) {
        // Nullable text fields take bindNull when null and bindString otherwise. appId is declared
        // NOT NULL in the table.
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppName());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcon());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDownloadUrl());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUrl());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMd5());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVersion());
        }
        if (value.getCurrentVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCurrentVersion());
        }
        // priority and updateTime are primitives and cannot be null, so they bind directly as
        // integers with no null branch.
        stmt.bindLong(9, value.getPriority());
        final int _tmp;
        // SQLite has no boolean type, so online is stored as 1 for true and 0 for false.
        _tmp = value.getOnline() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.getUpdateTime());
        if (value.getTestConfig() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTestConfig());
        }
      }
    };
    this.__deletionAdapterOfWebAppInfo = new EntityDeletionOrUpdateAdapter<WebAppInfo>(__db) {
      @Override
      public String createQuery() {
        // Deletes at most one row, because appId is the primary key. An entity whose appId matches
        // no row deletes nothing and raises no error.
        return "DELETE FROM `TABLE_WEB_APP_INFO` WHERE `appId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebAppInfo value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
      }
    };
  }

  @Override
  public void delete(final WebAppInfo element) {
    // Room's check that this blocking call is not made while a suspending transaction is in
    // progress; it throws in that case.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls back,
      // leaving the table unchanged.
      __deletionAdapterOfWebAppInfo.handle(element);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final WebAppInfo element) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same pattern as delete: a failed insert skips setTransactionSuccessful, so endTransaction
      // rolls the write back.
      __insertionAdapterOfWebAppInfo.insert(element);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<WebAppInfo> queryAll() {
    final String _sql = "select * from TABLE_WEB_APP_INFO";
    // Acquires a pooled statement with zero arguments. It must be released in finally so the pool
    // can hand it out again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used directly instead of first being copied into memory, and null
    // means there is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks up indexes by name once, before the loop. getColumnIndexOrThrow throws if a column
      // is missing, so a table lacking one of these columns fails here rather than reading wrong
      // data.
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfCurrentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "currentVersion");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "online");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfTestConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "testConfig");
      // Sized to the row count. With no rows, the loop never runs and the method returns an empty
      // list, not null.
      final List<WebAppInfo> _result = new ArrayList<WebAppInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WebAppInfo _item;
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final String _tmpCurrentVersion;
        _tmpCurrentVersion = _cursor.getString(_cursorIndexOfCurrentVersion);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final boolean _tmpOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfOnline);
        // Any nonzero value counts as true. For example, a stored 1 or 2 both become true, and 0
        // becomes false.
        _tmpOnline = _tmp != 0;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final String _tmpTestConfig;
        _tmpTestConfig = _cursor.getString(_cursorIndexOfTestConfig);
        // Argument order must follow the WebAppInfo constructor. Swapping two String columns would
        // still compile but would put values into the wrong fields.
        _item = new WebAppInfo(_tmpAppId,_tmpAppName,_tmpIcon,_tmpDownloadUrl,_tmpUrl,_tmpMd5,_tmpVersion,_tmpCurrentVersion,_tmpPriority,_tmpOnline,_tmpUpdateTime,_tmpTestConfig);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if reading a column throws, so the cursor is closed and the statement goes back
      // to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WebAppInfo queryByKey(final String appId) {
    final String _sql = "select * from TABLE_WEB_APP_INFO where appId = ?";
    // One argument slot, filled at position 1 just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null appId takes the bindNull branch. In SQL, appId = NULL is never true, so this returns null.
    if (appId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, appId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfCurrentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "currentVersion");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "online");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfTestConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "testConfig");
      final WebAppInfo _result;
      // moveToFirst returns false when no row matched, so the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final String _tmpCurrentVersion;
        _tmpCurrentVersion = _cursor.getString(_cursorIndexOfCurrentVersion);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final boolean _tmpOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfOnline);
        _tmpOnline = _tmp != 0;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final String _tmpTestConfig;
        _tmpTestConfig = _cursor.getString(_cursorIndexOfTestConfig);
        _result = new WebAppInfo(_tmpAppId,_tmpAppName,_tmpIcon,_tmpDownloadUrl,_tmpUrl,_tmpMd5,_tmpVersion,_tmpCurrentVersion,_tmpPriority,_tmpOnline,_tmpUpdateTime,_tmpTestConfig);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closed and released in finally on both the found and the not-found path.
      _cursor.close();
      _statement.release();
    }
  }
}
