/*
 * Implements AppDatabase for Room: createOpenHelper supplies the callbacks that create the
 * scanresult and room_master_table tables on first open, drop scanresult on a destructive reset,
 * and check after a migration that the table still matches the ScanResult_ entity. onOpen stores
 * the opened database and starts invalidation tracking before user callbacks run. clearAllTables
 * empties the table inside a transaction, and scanResult lazily creates the single DAO. Room opens
 * the file through the helper, using the identity hash passed here to detect schema changes
 * between versions.
 */
package com.rallazo.wifi.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.rallazo.wifi.model.dao.ScanResultDao;
import com.rallazo.wifi.model.dao.ScanResultDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  private volatile ScanResultDao _scanResultDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id, erased, last_update and error_count are not declared in ScanResult_, so they come
        // from ScanResultApp. Primitive fields map to INTEGER NOT NULL and String fields to
        // nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scanresult` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `erased` INTEGER NOT NULL, `last_update` INTEGER NOT NULL, `error_count` INTEGER NOT NULL, `BSSID` TEXT, `SSID` TEXT, `capabilities` TEXT, `centerFreq0` INTEGER NOT NULL, `centerFreq1` INTEGER NOT NULL, `channelWidth` INTEGER NOT NULL, `frequency` INTEGER NOT NULL, `level` INTEGER NOT NULL, `operatorFriendlyName` TEXT, `timestamp` INTEGER NOT NULL, `venueName` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash in row 42; Room compares this stored value on later
        // opens to detect a changed schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6224bc703fe48f2dc098a79ee0ff1cee\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `scanresult`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before user onOpen callbacks
        // run, so those callbacks can already query through Room.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected schema. Each column gives name, type, NOT NULL flag and primary-key
        // position, so id is the only key column (position 1) and, for example, level is INTEGER
        // NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsScanresult = new HashMap<String, TableInfo.Column>(15);
        _columnsScanresult.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsScanresult.put("erased", new TableInfo.Column("erased", "INTEGER", true, 0));
        _columnsScanresult.put("last_update", new TableInfo.Column("last_update", "INTEGER", true, 0));
        _columnsScanresult.put("error_count", new TableInfo.Column("error_count", "INTEGER", true, 0));
        _columnsScanresult.put("BSSID", new TableInfo.Column("BSSID", "TEXT", false, 0));
        _columnsScanresult.put("SSID", new TableInfo.Column("SSID", "TEXT", false, 0));
        _columnsScanresult.put("capabilities", new TableInfo.Column("capabilities", "TEXT", false, 0));
        _columnsScanresult.put("centerFreq0", new TableInfo.Column("centerFreq0", "INTEGER", true, 0));
        _columnsScanresult.put("centerFreq1", new TableInfo.Column("centerFreq1", "INTEGER", true, 0));
        _columnsScanresult.put("channelWidth", new TableInfo.Column("channelWidth", "INTEGER", true, 0));
        _columnsScanresult.put("frequency", new TableInfo.Column("frequency", "INTEGER", true, 0));
        _columnsScanresult.put("level", new TableInfo.Column("level", "INTEGER", true, 0));
        _columnsScanresult.put("operatorFriendlyName", new TableInfo.Column("operatorFriendlyName", "TEXT", false, 0));
        _columnsScanresult.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsScanresult.put("venueName", new TableInfo.Column("venueName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScanresult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScanresult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScanresult = new TableInfo("scanresult", _columnsScanresult, _foreignKeysScanresult, _indicesScanresult);
        final TableInfo _existingScanresult = TableInfo.read(_db, "scanresult");
        // A mismatch after migration throws IllegalStateException listing both the expected and
        // the found schema, which stops the database from opening.
        if (! _infoScanresult.equals(_existingScanresult)) {
          throw new IllegalStateException("Migration didn't properly handle scanresult(com.rallazo.wifi.model.ScanResult_).\n"
                  + " Expected:\n" + _infoScanresult + "\n"
                  + " Found:\n" + _existingScanresult);
        }
      }
    }, "6224bc703fe48f2dc098a79ee0ff1cee", "569693785684f7c8454b4724ceaf8282");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches scanresult so Room observers are notified when its rows change.
    return new InvalidationTracker(this, "scanresult");
  }

  @Override
  public void clearAllTables() {
    // Applies Room's main-thread check before any writing begins.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `scanresult`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint runs, and VACUUM runs only when no outer
      // transaction is open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ScanResultDao scanResult() {
    // Double-checked locking on the volatile field gives one DAO per database instance, even when
    // several threads ask for it first at the same moment.
    if (_scanResultDao != null) {
      return _scanResultDao;
    } else {
      synchronized(this) {
        if(_scanResultDao == null) {
          _scanResultDao = new ScanResultDao_Impl(this);
        }
        return _scanResultDao;
      }
    }
  }
}
