/*
 * Provides the Room database for WebAppInfo. createOpenHelper supplies the callbacks
 * RoomOpenHelper runs when the file is created, opened, validated or migrated. getWebAppDao lazily
 * builds one WebAppDao_Impl that every caller then shares. The schema is TABLE_WEB_APP_INFO with
 * appId as primary key, plus room_master_table, which holds the identity hash that RoomOpenHelper
 * compares with the hash passed to it. onValidateSchema builds the expected table description and
 * compares it with what is on disk.
 */
package com.zenvetix.android.sandbox.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class WebAppDb_Impl extends WebAppDb {
  /**
   * volatile so that the double-checked locking in getWebAppDao publishes a fully constructed
   * instance to other threads.
   */
  private volatile WebAppDao _webAppDao;

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the database was set up to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Removes rows only. The table and its schema stay in place, so the DAO keeps working
      // afterwards.
      _db.execSQL("DELETE FROM `TABLE_WEB_APP_INFO`");
      super.setTransactionSuccessful();
    } finally {
      // VACUUM cannot run inside a transaction. The checkpoint and VACUUM therefore come after
      // endTransaction, in finally, so they run even if the delete threw. VACUUM runs only when inTransaction
      // returns false.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow or view tables, so both maps are empty and only TABLE_WEB_APP_INFO is
    // watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTablesMap = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTablesMap, "TABLE_WEB_APP_INFO");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) carries the schema version. The two strings passed after the delegate are the
    // identity hash and the legacy hash that RoomOpenHelper checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must agree with the TableInfo built in
        // onValidateSchema; otherwise validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_WEB_APP_INFO` (`appId` TEXT NOT NULL, `appName` TEXT, `icon` TEXT, `downloadUrl` TEXT, `url` TEXT, `md5` TEXT, `version` TEXT, `currentVersion` TEXT, `priority` INTEGER NOT NULL, `online` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `testConfig` TEXT, PRIMARY KEY(`appId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the identity hash passed to RoomOpenHelper below.
        // INSERT OR REPLACE keeps a single row for this id.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fa29e4b2b71b228ae41a07ce96d80ec1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table, then notifies each registered callback of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_WEB_APP_INFO`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database and starts change tracking before the registered callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTABLEWEBAPPINFO = new HashMap<String, TableInfo.Column>(12);
        // The fourth argument is the column's position in the primary key: 1 for appId and 0 for
        // every other column.
        _columnsTABLEWEBAPPINFO.put("appId", new TableInfo.Column("appId", "TEXT", true, 1, null, 1));
        _columnsTABLEWEBAPPINFO.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, 1));
        _columnsTABLEWEBAPPINFO.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        _columnsTABLEWEBAPPINFO.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, 1));
        _columnsTABLEWEBAPPINFO.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsTABLEWEBAPPINFO.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
        _columnsTABLEWEBAPPINFO.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, 1));
        _columnsTABLEWEBAPPINFO.put("currentVersion", new TableInfo.Column("currentVersion", "TEXT", false, 0, null, 1));
        _columnsTABLEWEBAPPINFO.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsTABLEWEBAPPINFO.put("online", new TableInfo.Column("online", "INTEGER", true, 0, null, 1));
        _columnsTABLEWEBAPPINFO.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
        _columnsTABLEWEBAPPINFO.put("testConfig", new TableInfo.Column("testConfig", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTABLEWEBAPPINFO = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTABLEWEBAPPINFO = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTABLEWEBAPPINFO = new TableInfo("TABLE_WEB_APP_INFO", _columnsTABLEWEBAPPINFO, _foreignKeysTABLEWEBAPPINFO, _indicesTABLEWEBAPPINFO);
        // Reads the table as it actually exists in the file. equals then compares columns, foreign
        // keys and indices with the expected description.
        final TableInfo _existingTABLEWEBAPPINFO = TableInfo.read(_db, "TABLE_WEB_APP_INFO");
        if (! _infoTABLEWEBAPPINFO.equals(_existingTABLEWEBAPPINFO)) {
          // The message includes both descriptions so the mismatch can be read directly;
          // RoomOpenHelper fails the open with it.
          return new RoomOpenHelper.ValidationResult(false, "TABLE_WEB_APP_INFO(com.zenvetix.android.sandbox.db.WebAppInfo).\n"
                  + " Expected:\n" + _infoTABLEWEBAPPINFO + "\n"
                  + " Found:\n" + _existingTABLEWEBAPPINFO);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "fa29e4b2b71b228ae41a07ce96d80ec1", "16189d5f5a14fb3874abccaaf1e2a939");
    // The file name and the helper factory both come from the configuration Room was built with.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public WebAppDao getWebAppDao() {
    // Fast path with no locking once the DAO exists. The second null check inside synchronized
    // stops two threads from each creating an instance.
    if (_webAppDao != null) {
      return _webAppDao;
    } else {
      synchronized(this) {
        if(_webAppDao == null) {
          _webAppDao = new WebAppDao_Impl(this);
        }
        return _webAppDao;
      }
    }
  }
}
