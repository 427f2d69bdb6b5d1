/*
 * Implements the Room main database: it opens the SQLite file at schema version 6, creates or
 * checks six tables, and supplies six lazily built DAOs. On each open, RoomOpenHelper calls the
 * delegate below to create tables on a new file or to run migrations, such as the 5→6 step, on an
 * older one. It then checks every table against the expected layout before the database is used.
 * The same six table names recur in creation, dropping, invalidation tracking, clearing and
 * validation, so all five must change together. Each DAO is constructed with this database
 * instance.
 */
package org.norvivan.databaseutils.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.norvivan.databaseutils.dao.main.AccessibilityConfigDao;
import org.norvivan.databaseutils.dao.main.AccessibilityConfigDao_Impl;
import org.norvivan.databaseutils.dao.main.AccessibilityDao;
import org.norvivan.databaseutils.dao.main.AccessibilityDao_Impl;
import org.norvivan.databaseutils.dao.main.ConsentDao;
import org.norvivan.databaseutils.dao.main.ConsentDao_Impl;
import org.norvivan.databaseutils.dao.main.DBManagerDao;
import org.norvivan.databaseutils.dao.main.DBManagerDao_Impl;
import org.norvivan.databaseutils.dao.main.DataUploadFailureDao;
import org.norvivan.databaseutils.dao.main.DataUploadFailureDao_Impl;
import org.norvivan.databaseutils.dao.main.VpnStateDao;
import org.norvivan.databaseutils.dao.main.VpnStateDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MainDatabase_Impl extends MainDatabase {
  // Cached DAO instances stay null until their getter first runs. They are volatile so a thread
  // that reads a non-null value also sees a fully constructed object, which the unlocked fast path
  // in each getter relies on.
  private volatile ConsentDao _consentDao;

  private volatile DataUploadFailureDao _dataUploadFailureDao;

  private volatile DBManagerDao _dBManagerDao;

  private volatile AccessibilityDao _accessibilityDao;

  private volatile VpnStateDao _vpnStateDao;

  private volatile AccessibilityConfigDao _accessibilityConfigDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 6 is the schema version this code expects; RoomOpenHelper compares it with the file's
    // stored version to choose between creating, migrating or opening as is.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column types, NOT NULL flags and primary keys here must match the TableInfo built in
        // onValidateSchema, or a freshly created file would fail its own validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `consent` (`auth` TEXT NOT NULL, `status` INTEGER NOT NULL, `mail` TEXT NOT NULL, PRIMARY KEY(`mail`))");
        // id is the AUTOINCREMENT key, so inserts that leave it unset get increasing ids; the
        // other eight columns all require values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DataUploadFailure` (`reason` TEXT NOT NULL, `first_row` INTEGER NOT NULL, `time` TEXT NOT NULL, `backoff` INTEGER NOT NULL, `randomBackoff` INTEGER NOT NULL, `lastSent` INTEGER NOT NULL, `currentTime` INTEGER NOT NULL, `response` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DBManager` (`name` TEXT NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `VpnState` (`State` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Accessibility` (`Accessibility` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Same DDL as the 5→6 migration, so a newly created file and an upgraded one end with
        // identical AccessibilityConfig layouts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AccessibilityConfig` (`version` INTEGER NOT NULL, `config` TEXT NOT NULL, PRIMARY KEY(`version`))");
        // room_master_table holds one row under a fixed id, and INSERT OR REPLACE overwrites that
        // row instead of adding a second. The stored hash equals the first hash passed to
        // RoomOpenHelper below, so the two strings must change together.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '183035ac2d5e7e3a5f58ad1a1855b602')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops every table created above but leaves room_master_table in place; RoomOpenHelper
        // calls this during a destructive migration, before createAllTables runs again.
        db.execSQL("DROP TABLE IF EXISTS `consent`");
        db.execSQL("DROP TABLE IF EXISTS `DataUploadFailure`");
        db.execSQL("DROP TABLE IF EXISTS `DBManager`");
        db.execSQL("DROP TABLE IF EXISTS `VpnState`");
        db.execSQL("DROP TABLE IF EXISTS `Accessibility`");
        db.execSQL("DROP TABLE IF EXISTS `AccessibilityConfig`");
        // Callbacks are told only after all six drops, so listeners see an emptied database;
        // mCallbacks may be null when none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after createAllTables on a brand-new file and passes the same connection to each
        // registered callback in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set first so the base class already holds the opened connection when the
        // invalidation tracker and the callbacks use it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Runs before any migration step changes the schema.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares each table's live layout, read with TableInfo.read, against the layout built here
      // and stops at the first mismatch. A false result makes RoomOpenHelper fail the open with a
      // message showing the expected and found layouts.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsConsent = new HashMap<String, TableInfo.Column>(3);
        // Column arguments are name, SQL type, NOT NULL, primary-key position and default value.
        // Position 1 marks mail as the sole key column, and 0 means the column is not part of the
        // key.
        _columnsConsent.put("auth", new TableInfo.Column("auth", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("mail", new TableInfo.Column("mail", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the table must have no foreign keys or indices, so adding either in SQL
        // without updating these sets would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysConsent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConsent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConsent = new TableInfo("consent", _columnsConsent, _foreignKeysConsent, _indicesConsent);
        // TableInfo.read queries the live file, so an extra, missing or retyped column makes
        // equals return false.
        final TableInfo _existingConsent = TableInfo.read(db, "consent");
        if (! _infoConsent.equals(_existingConsent)) {
          // The message names the table, then the class in parentheses, then both layouts, so a
          // failure shows exactly which columns differ.
          return new RoomOpenHelper.ValidationResult(false, "consent(org.norvivan.databaseutils.model.main.Consent).\n"
                  + " Expected:\n" + _infoConsent + "\n"
                  + " Found:\n" + _existingConsent);
        }
        // Capacity 9 matches the nine columns; only id carries key position 1.
        final HashMap<String, TableInfo.Column> _columnsDataUploadFailure = new HashMap<String, TableInfo.Column>(9);
        _columnsDataUploadFailure.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataUploadFailure.put("first_row", new TableInfo.Column("first_row", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataUploadFailure.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataUploadFailure.put("backoff", new TableInfo.Column("backoff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataUploadFailure.put("randomBackoff", new TableInfo.Column("randomBackoff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataUploadFailure.put("lastSent", new TableInfo.Column("lastSent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataUploadFailure.put("currentTime", new TableInfo.Column("currentTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataUploadFailure.put("response", new TableInfo.Column("response", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataUploadFailure.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataUploadFailure = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataUploadFailure = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataUploadFailure = new TableInfo("DataUploadFailure", _columnsDataUploadFailure, _foreignKeysDataUploadFailure, _indicesDataUploadFailure);
        final TableInfo _existingDataUploadFailure = TableInfo.read(db, "DataUploadFailure");
        if (! _infoDataUploadFailure.equals(_existingDataUploadFailure)) {
          return new RoomOpenHelper.ValidationResult(false, "DataUploadFailure(org.norvivan.databaseutils.model.main.DataUploadFailure).\n"
                  + " Expected:\n" + _infoDataUploadFailure + "\n"
                  + " Found:\n" + _existingDataUploadFailure);
        }
        final HashMap<String, TableInfo.Column> _columnsDBManager = new HashMap<String, TableInfo.Column>(2);
        // Here the key is the text column name, unlike the id-keyed tables.
        _columnsDBManager.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBManager.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBManager = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBManager = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBManager = new TableInfo("DBManager", _columnsDBManager, _foreignKeysDBManager, _indicesDBManager);
        final TableInfo _existingDBManager = TableInfo.read(db, "DBManager");
        if (! _infoDBManager.equals(_existingDBManager)) {
          return new RoomOpenHelper.ValidationResult(false, "DBManager(org.norvivan.databaseutils.model.main.DBManager).\n"
                  + " Expected:\n" + _infoDBManager + "\n"
                  + " Found:\n" + _existingDBManager);
        }
        final HashMap<String, TableInfo.Column> _columnsVpnState = new HashMap<String, TableInfo.Column>(2);
        _columnsVpnState.put("State", new TableInfo.Column("State", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVpnState.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVpnState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVpnState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVpnState = new TableInfo("VpnState", _columnsVpnState, _foreignKeysVpnState, _indicesVpnState);
        final TableInfo _existingVpnState = TableInfo.read(db, "VpnState");
        if (! _infoVpnState.equals(_existingVpnState)) {
          return new RoomOpenHelper.ValidationResult(false, "VpnState(org.norvivan.databaseutils.model.main.VpnState).\n"
                  + " Expected:\n" + _infoVpnState + "\n"
                  + " Found:\n" + _existingVpnState);
        }
        final HashMap<String, TableInfo.Column> _columnsAccessibility = new HashMap<String, TableInfo.Column>(2);
        _columnsAccessibility.put("Accessibility", new TableInfo.Column("Accessibility", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessibility.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessibility = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccessibility = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccessibility = new TableInfo("Accessibility", _columnsAccessibility, _foreignKeysAccessibility, _indicesAccessibility);
        final TableInfo _existingAccessibility = TableInfo.read(db, "Accessibility");
        if (! _infoAccessibility.equals(_existingAccessibility)) {
          return new RoomOpenHelper.ValidationResult(false, "Accessibility(org.norvivan.databaseutils.model.main.Accessibility).\n"
                  + " Expected:\n" + _infoAccessibility + "\n"
                  + " Found:\n" + _existingAccessibility);
        }
        final HashMap<String, TableInfo.Column> _columnsAccessibilityConfig = new HashMap<String, TableInfo.Column>(2);
        // version is the key, matching PRIMARY KEY(`version`) in both createAllTables and the 5→6
        // migration.
        _columnsAccessibilityConfig.put("version", new TableInfo.Column("version", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessibilityConfig.put("config", new TableInfo.Column("config", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessibilityConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccessibilityConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccessibilityConfig = new TableInfo("AccessibilityConfig", _columnsAccessibilityConfig, _foreignKeysAccessibilityConfig, _indicesAccessibilityConfig);
        // AccessibilityConfig is checked last, so a mismatch here means all five earlier tables
        // already matched.
        final TableInfo _existingAccessibilityConfig = TableInfo.read(db, "AccessibilityConfig");
        if (! _infoAccessibilityConfig.equals(_existingAccessibilityConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "AccessibilityConfig(org.norvivan.databaseutils.model.main.AccessibilityConfig).\n"
                  + " Expected:\n" + _infoAccessibilityConfig + "\n"
                  + " Found:\n" + _existingAccessibilityConfig);
        }
        // Reached only when all six tables match, so the valid result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "183035ac2d5e7e3a5f58ad1a1855b602", "e6f33e3e0ba9437251adc33f3b226e6a");
    // A null config.name gives an in-memory database; otherwise it names the file. Because the
    // callback is the RoomOpenHelper above, every open goes through create or migrate, then
    // validate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the SQLite implementation; this code supplies
    // only the name and the callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are declared, so both maps stay empty. Observers can watch only
    // the six named tables, and this list must match the tables created above.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "consent","DataUploadFailure","DBManager","VpnState","Accessibility","AccessibilityConfig");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes run in one transaction, so a failure partway rolls them all back and no
      // table is left half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `consent`");
      _db.execSQL("DELETE FROM `DataUploadFailure`");
      _db.execSQL("DELETE FROM `DBManager`");
      _db.execSQL("DELETE FROM `VpnState`");
      _db.execSQL("DELETE FROM `Accessibility`");
      _db.execSQL("DELETE FROM `AccessibilityConfig`");
      // Without this mark, endTransaction in the finally block would roll the deletes back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint copies write-ahead-log pages into the main file, and closing the cursor at
      // once releases it. It runs even after a failed delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it is skipped while a caller's outer
      // transaction is still active; otherwise it rebuilds the file without the freed pages.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation declares; Room uses this
    // map to check that the required converters were supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ConsentDao.class, ConsentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DataUploadFailureDao.class, DataUploadFailureDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DBManagerDao.class, DBManagerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AccessibilityDao.class, AccessibilityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VpnStateDao.class, VpnStateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AccessibilityConfigDao.class, AccessibilityConfigDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because the only auto migration, 5→6, needs no spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The spec map is ignored because this migration needs no spec; Room adds the returned
    // migrations to those it can chain when upgrading.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new MainDatabase_AutoMigration_5_6_Impl());
    return _autoMigrations;
  }

  // Double-checked lazy initialization: the first read skips locking once the DAO exists. Inside
  // the lock the null check repeats, so two threads racing on first use build only one
  // ConsentDao_Impl, and every later call returns that instance.
  @Override
  public ConsentDao getConsentDao() {
    if (_consentDao != null) {
      return _consentDao;
    } else {
      synchronized(this) {
        if(_consentDao == null) {
          _consentDao = new ConsentDao_Impl(this);
        }
        return _consentDao;
      }
    }
  }

  // Same lazy pattern as getConsentDao. All six getters lock on this database object, so first
  // calls to different DAOs briefly wait on each other.
  @Override
  public DataUploadFailureDao getDataUploadFailureDao() {
    if (_dataUploadFailureDao != null) {
      return _dataUploadFailureDao;
    } else {
      synchronized(this) {
        if(_dataUploadFailureDao == null) {
          _dataUploadFailureDao = new DataUploadFailureDao_Impl(this);
        }
        return _dataUploadFailureDao;
      }
    }
  }

  // Returns the one DBManagerDao_Impl, built under the database lock on the first call.
  @Override
  public DBManagerDao getDbManagerDao() {
    if (_dBManagerDao != null) {
      return _dBManagerDao;
    } else {
      synchronized(this) {
        if(_dBManagerDao == null) {
          _dBManagerDao = new DBManagerDao_Impl(this);
        }
        return _dBManagerDao;
      }
    }
  }

  // Returns the one AccessibilityDao_Impl, built under the database lock on the first call.
  @Override
  public AccessibilityDao getAccessibilityDao() {
    if (_accessibilityDao != null) {
      return _accessibilityDao;
    } else {
      synchronized(this) {
        if(_accessibilityDao == null) {
          _accessibilityDao = new AccessibilityDao_Impl(this);
        }
        return _accessibilityDao;
      }
    }
  }

  // Returns the one VpnStateDao_Impl, built under the database lock on the first call.
  @Override
  public VpnStateDao getVpnStateDao() {
    if (_vpnStateDao != null) {
      return _vpnStateDao;
    } else {
      synchronized(this) {
        if(_vpnStateDao == null) {
          _vpnStateDao = new VpnStateDao_Impl(this);
        }
        return _vpnStateDao;
      }
    }
  }

  // Built lazily like the other five, with this database instance passed to the constructor.
  @Override
  public AccessibilityConfigDao getAccessibilityConfigDao() {
    if (_accessibilityConfigDao != null) {
      return _accessibilityConfigDao;
    } else {
      synchronized(this) {
        if(_accessibilityConfigDao == null) {
          _accessibilityConfigDao = new AccessibilityConfigDao_Impl(this);
        }
        return _accessibilityConfigDao;
      }
    }
  }
}
