/*
 * Implements the ScanResultDao contract against a Room database by binding SQL parameters by hand
 * and mapping cursor rows into ScanResult_ objects. The constructor builds five reusable helpers
 * over the shared RoomDatabase: insert, delete and update adapters that bind an entity's columns
 * in placeholder order, and shared statements for the error-count update and the full delete. Each
 * write runs inside a transaction that commits only if setTransactionSuccessful ran before
 * endTransaction, so an exception rolls it back. Each read acquires a pooled query, walks the
 * cursor converting nullable columns one at a time, then closes the cursor and releases the query
 * in finally.
 */
package com.rallazo.wifi.model.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rallazo.wifi.model.Converters;
import com.rallazo.wifi.model.ScanResult_;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScanResultDao_Impl implements ScanResultDao {
  // Database that every adapter and shared statement is built on; it also opens the transactions
  // and the query cursors used below.
  private final RoomDatabase __db;

  // Holds an INSERT of all fifteen columns and binds a ScanResult_ into it; only insert uses it.
  private final EntityInsertionAdapter __insertionAdapterOfScanResult_;

  // Deletes the row whose id matches the entity's id; only delete uses it.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfScanResult_;

  // Rewrites every column of the row whose id matches the entity's id; only update uses it.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfScanResult_;

  // Reusable statement behind updateErrorCount, acquired at the start of each call and released in
  // its finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateErrorCount;

  // Reusable statement behind deleteAll, acquired and released the same way as the error-count
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Wires every helper to the same database so all writes share its connection and transaction
  // state.
  public ScanResultDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScanResult_ = new EntityInsertionAdapter<ScanResult_>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation, such as a key clash, fail the statement and
        // throw; insert then skips setTransactionSuccessful, so the whole transaction rolls back.
        return "INSERT OR ABORT INTO `scanresult`(`id`,`erased`,`last_update`,`error_count`,`BSSID`,`SSID`,`capabilities`,`centerFreq0`,`centerFreq1`,`channelWidth`,`frequency`,`level`,`operatorFriendlyName`,`timestamp`,`venueName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers follow the column order in createQuery: id is 1 and venueName is 15.
      // Adding or reordering a column means renumbering every bind after it. Nullable boxed fields
      // are checked first, because passing null to bindLong would fail on unboxing; null becomes
      // SQL NULL instead.
      @Override
      public void bind(SupportSQLiteStatement stmt, ScanResult_ value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        // The Boolean is stored as an integer: true becomes 1, false 0 and null NULL. A row stored
        // with NULL here never satisfies the reads' erased = 0 filter, so no read returns it.
        final Integer _tmp;
        if (value.erased == null) {
          _tmp = null;
        } else {
          _tmp = value.erased ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // The Date goes through Converters.dateToTimestamp; a null Long from it is bound as NULL
        // rather than unboxed.
        final Long _tmp_1 = Converters.dateToTimestamp(value.last_update);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.error_count == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.error_count);
        }
        if (value.BSSID == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.BSSID);
        }
        if (value.SSID == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.SSID);
        }
        if (value.capabilities == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.capabilities);
        }
        // Primitive fields cannot be null, so they are bound directly; the int values widen to
        // long for bindLong.
        stmt.bindLong(8, value.centerFreq0);
        stmt.bindLong(9, value.centerFreq1);
        stmt.bindLong(10, value.channelWidth);
        stmt.bindLong(11, value.frequency);
        stmt.bindLong(12, value.level);
        if (value.operatorFriendlyName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.operatorFriendlyName);
        }
        // timestamp is already a long and is bound unchanged.
        stmt.bindLong(14, value.timestamp);
        if (value.venueName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.venueName);
        }
      }
    };
    this.__deletionAdapterOfScanResult_ = new EntityDeletionOrUpdateAdapter<ScanResult_>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `scanresult` WHERE `id` = ?";
      }

      // A null id binds NULL, and id = NULL is never true in SQL, so deleting an entity that has
      // no id removes nothing and returns 0.
      @Override
      public void bind(SupportSQLiteStatement stmt, ScanResult_ value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfScanResult_ = new EntityDeletionOrUpdateAdapter<ScanResult_>(__db) {
      @Override
      public String createQuery() {
        // The id is written in SET and also used as the WHERE key. Both take the same value, so
        // the key itself never changes.
        return "UPDATE OR ABORT `scanresult` SET `id` = ?,`erased` = ?,`last_update` = ?,`error_count` = ?,`BSSID` = ?,`SSID` = ?,`capabilities` = ?,`centerFreq0` = ?,`centerFreq1` = ?,`channelWidth` = ?,`frequency` = ?,`level` = ?,`operatorFriendlyName` = ?,`timestamp` = ?,`venueName` = ? WHERE `id` = ?";
      }

      // Bindings 1 to 15 mirror the insert adapter's column order; binding 16 feeds the WHERE
      // clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, ScanResult_ value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        final Integer _tmp;
        if (value.erased == null) {
          _tmp = null;
        } else {
          _tmp = value.erased ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = Converters.dateToTimestamp(value.last_update);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.error_count == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.error_count);
        }
        if (value.BSSID == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.BSSID);
        }
        if (value.SSID == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.SSID);
        }
        if (value.capabilities == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.capabilities);
        }
        stmt.bindLong(8, value.centerFreq0);
        stmt.bindLong(9, value.centerFreq1);
        stmt.bindLong(10, value.channelWidth);
        stmt.bindLong(11, value.frequency);
        stmt.bindLong(12, value.level);
        if (value.operatorFriendlyName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.operatorFriendlyName);
        }
        stmt.bindLong(14, value.timestamp);
        if (value.venueName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.venueName);
        }
        // Must repeat the id bound at position 1. A null id matches no row, so update returns 0.
        if (value.id == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.id);
        }
      }
    };
    this.__preparedStmtOfUpdateErrorCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new count and 2 is the BSSID; updateErrorCount binds them in that
        // order.
        final String _query = "update scanResult set error_count = ? where BSSID = ? and erased = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so erased rows are removed as well.
        final String _query = "DELETE FROM scanResult";
        return _query;
      }
    };
  }

  // Returns the row id that insertAndReturnId reports, boxed into a Long. If the insert throws,
  // endTransaction rolls back in finally and the exception reaches the caller, so no id is
  // returned.
  @Override
  public Long insert(ScanResult_ scanResult) {
    __db.beginTransaction();
    try {
      // The INSERT runs inside the transaction opened above, so it commits only when the next line
      // is reached.
      long _result = __insertionAdapterOfScanResult_.insertAndReturnId(scanResult);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows removed, or 0 when no row has the entity's id.
  @Override
  public int delete(ScanResult_ scanResult) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle runs the DELETE for this one entity; its affected-row count is added to _total,
      // which starts at 0.
      _total += __deletionAdapterOfScanResult_.handle(scanResult);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows rewritten, or 0 when no row has the entity's id; OR ABORT failures
  // roll back as in insert.
  @Override
  public int update(ScanResult_ scanResult) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfScanResult_.handle(scanResult);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Sets error_count on every non-erased row with this BSSID and returns how many changed.
  // Example: with two non-erased rows for BSSID b and one erased row, updateErrorCount(b, 3)
  // returns 2, and the erased row keeps its old count. A null bssid binds NULL, which matches
  // nothing, so the result is 0.
  @Override
  public int updateErrorCount(String bssid, long error_count) {
    // The statement is acquired before the transaction and released last in finally, so it goes
    // back to the shared slot even when executing throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateErrorCount.acquire();
    __db.beginTransaction();
    try {
      // The indices match the placeholders in the query: the count goes first, then the BSSID.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, error_count);
      _argIndex = 2;
      if (bssid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bssid);
      }
      // Returns the number of rows the UPDATE touched; that count becomes the method's result.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateErrorCount.release(_stmt);
    }
  }

  // Removes all rows and returns how many there were; an empty table gives 0.
  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns every non-erased row in no guaranteed order. An empty table yields an empty list, not
  // null.
  @Override
  public List<ScanResult_> getList() {
    final String _sql = "select * from scanResult where erased = 0";
    // The 0 is the number of bind arguments. The pooled query object goes back to the pool through
    // release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfErased = _cursor.getColumnIndexOrThrow("erased");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("last_update");
      final int _cursorIndexOfErrorCount = _cursor.getColumnIndexOrThrow("error_count");
      final int _cursorIndexOfBSSID = _cursor.getColumnIndexOrThrow("BSSID");
      final int _cursorIndexOfSSID = _cursor.getColumnIndexOrThrow("SSID");
      final int _cursorIndexOfCapabilities = _cursor.getColumnIndexOrThrow("capabilities");
      final int _cursorIndexOfCenterFreq0 = _cursor.getColumnIndexOrThrow("centerFreq0");
      final int _cursorIndexOfCenterFreq1 = _cursor.getColumnIndexOrThrow("centerFreq1");
      final int _cursorIndexOfChannelWidth = _cursor.getColumnIndexOrThrow("channelWidth");
      final int _cursorIndexOfFrequency = _cursor.getColumnIndexOrThrow("frequency");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfOperatorFriendlyName = _cursor.getColumnIndexOrThrow("operatorFriendlyName");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfVenueName = _cursor.getColumnIndexOrThrow("venueName");
      // Sizing the list to the row count means it never has to grow during the loop.
      final List<ScanResult_> _result = new ArrayList<ScanResult_>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // body never runs on an empty result.
      while(_cursor.moveToNext()) {
        final ScanResult_ _item;
        _item = new ScanResult_();
        // Nullable boxed columns are tested with isNull first, because getLong returns a primitive
        // and cannot give null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfErased)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfErased);
        }
        // Any nonzero integer reads back as true, not only 1.
        _item.erased = _tmp == null ? null : _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        // The Long from the cell, or null for a NULL cell, is turned into a Date by
        // Converters.fromTimestamp.
        _item.last_update = Converters.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfErrorCount)) {
          _item.error_count = null;
        } else {
          _item.error_count = _cursor.getLong(_cursorIndexOfErrorCount);
        }
        // String and primitive columns are read without an isNull check; for primitives there is
        // no null to map to.
        _item.BSSID = _cursor.getString(_cursorIndexOfBSSID);
        _item.SSID = _cursor.getString(_cursorIndexOfSSID);
        _item.capabilities = _cursor.getString(_cursorIndexOfCapabilities);
        _item.centerFreq0 = _cursor.getInt(_cursorIndexOfCenterFreq0);
        _item.centerFreq1 = _cursor.getInt(_cursorIndexOfCenterFreq1);
        _item.channelWidth = _cursor.getInt(_cursorIndexOfChannelWidth);
        _item.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _item.operatorFriendlyName = _cursor.getString(_cursorIndexOfOperatorFriendlyName);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.venueName = _cursor.getString(_cursorIndexOfVenueName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on success and on exception alike.
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping as getList, but sorted by error_count ascending and then last_update descending.
  // Example: A (0 errors, updated at 100), B (0, 200) and C (1, 300) come back as B, A, C. SQLite
  // sorts NULLs first in ascending order and last in descending order, so a null error_count comes
  // before 0, and a null last_update falls to the end of its error group.
  @Override
  public List<ScanResult_> getListOrder() {
    final String _sql = "select * from scanResult where erased = 0 order by error_count asc, last_update desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfErased = _cursor.getColumnIndexOrThrow("erased");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("last_update");
      final int _cursorIndexOfErrorCount = _cursor.getColumnIndexOrThrow("error_count");
      final int _cursorIndexOfBSSID = _cursor.getColumnIndexOrThrow("BSSID");
      final int _cursorIndexOfSSID = _cursor.getColumnIndexOrThrow("SSID");
      final int _cursorIndexOfCapabilities = _cursor.getColumnIndexOrThrow("capabilities");
      final int _cursorIndexOfCenterFreq0 = _cursor.getColumnIndexOrThrow("centerFreq0");
      final int _cursorIndexOfCenterFreq1 = _cursor.getColumnIndexOrThrow("centerFreq1");
      final int _cursorIndexOfChannelWidth = _cursor.getColumnIndexOrThrow("channelWidth");
      final int _cursorIndexOfFrequency = _cursor.getColumnIndexOrThrow("frequency");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfOperatorFriendlyName = _cursor.getColumnIndexOrThrow("operatorFriendlyName");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfVenueName = _cursor.getColumnIndexOrThrow("venueName");
      // Capacity is set from the row count, as in getList.
      final List<ScanResult_> _result = new ArrayList<ScanResult_>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanResult_ _item;
        _item = new ScanResult_();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfErased)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfErased);
        }
        // The same integer-to-Boolean rule as in getList applies here: NULL stays null and nonzero
        // means true.
        _item.erased = _tmp == null ? null : _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _item.last_update = Converters.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfErrorCount)) {
          _item.error_count = null;
        } else {
          _item.error_count = _cursor.getLong(_cursorIndexOfErrorCount);
        }
        _item.BSSID = _cursor.getString(_cursorIndexOfBSSID);
        _item.SSID = _cursor.getString(_cursorIndexOfSSID);
        _item.capabilities = _cursor.getString(_cursorIndexOfCapabilities);
        _item.centerFreq0 = _cursor.getInt(_cursorIndexOfCenterFreq0);
        _item.centerFreq1 = _cursor.getInt(_cursorIndexOfCenterFreq1);
        _item.channelWidth = _cursor.getInt(_cursorIndexOfChannelWidth);
        _item.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _item.operatorFriendlyName = _cursor.getString(_cursorIndexOfOperatorFriendlyName);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.venueName = _cursor.getString(_cursorIndexOfVenueName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup order matches getList: the cursor is closed first, then the query is released.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row of the getListOrder ordering, or null when no non-erased row exists.
  @Override
  public ScanResult_ getFirst() {
    // limit 1 lets SQLite stop after the best row instead of returning the whole sorted table.
    final String _sql = "select * from scanResult where erased = 0 order by error_count asc, last_update desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfErased = _cursor.getColumnIndexOrThrow("erased");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("last_update");
      final int _cursorIndexOfErrorCount = _cursor.getColumnIndexOrThrow("error_count");
      final int _cursorIndexOfBSSID = _cursor.getColumnIndexOrThrow("BSSID");
      final int _cursorIndexOfSSID = _cursor.getColumnIndexOrThrow("SSID");
      final int _cursorIndexOfCapabilities = _cursor.getColumnIndexOrThrow("capabilities");
      final int _cursorIndexOfCenterFreq0 = _cursor.getColumnIndexOrThrow("centerFreq0");
      final int _cursorIndexOfCenterFreq1 = _cursor.getColumnIndexOrThrow("centerFreq1");
      final int _cursorIndexOfChannelWidth = _cursor.getColumnIndexOrThrow("channelWidth");
      final int _cursorIndexOfFrequency = _cursor.getColumnIndexOrThrow("frequency");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfOperatorFriendlyName = _cursor.getColumnIndexOrThrow("operatorFriendlyName");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfVenueName = _cursor.getColumnIndexOrThrow("venueName");
      final ScanResult_ _result;
      // moveToFirst returns false on an empty result, which is the only path to a null return.
      if(_cursor.moveToFirst()) {
        _result = new ScanResult_();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfErased)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfErased);
        }
        _result.erased = _tmp == null ? null : _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _result.last_update = Converters.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfErrorCount)) {
          _result.error_count = null;
        } else {
          _result.error_count = _cursor.getLong(_cursorIndexOfErrorCount);
        }
        _result.BSSID = _cursor.getString(_cursorIndexOfBSSID);
        _result.SSID = _cursor.getString(_cursorIndexOfSSID);
        _result.capabilities = _cursor.getString(_cursorIndexOfCapabilities);
        _result.centerFreq0 = _cursor.getInt(_cursorIndexOfCenterFreq0);
        _result.centerFreq1 = _cursor.getInt(_cursorIndexOfCenterFreq1);
        _result.channelWidth = _cursor.getInt(_cursorIndexOfChannelWidth);
        _result.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        _result.level = _cursor.getInt(_cursorIndexOfLevel);
        _result.operatorFriendlyName = _cursor.getString(_cursorIndexOfOperatorFriendlyName);
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.venueName = _cursor.getString(_cursorIndexOfVenueName);
      } else {
        // null, not an empty object, signals "no row"; callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Picks the best row for one SSID using the same ordering as getFirst. A null ssid binds NULL,
  // and SSID = NULL is never true, so it returns null. A non-null ssid that matches only erased
  // rows also returns null.
  @Override
  public ScanResult_ getBySSID(String ssid) {
    final String _sql = "select * from scanResult where SSID = ? and erased = 0 order by error_count asc, last_update desc limit 1";
    // The 1 declares one bind argument, which is filled at index 1 before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ssid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ssid);
    }
    // The query runs only after the SSID is bound; the cursor it returns holds at most one row
    // because of limit 1.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfErased = _cursor.getColumnIndexOrThrow("erased");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("last_update");
      final int _cursorIndexOfErrorCount = _cursor.getColumnIndexOrThrow("error_count");
      final int _cursorIndexOfBSSID = _cursor.getColumnIndexOrThrow("BSSID");
      final int _cursorIndexOfSSID = _cursor.getColumnIndexOrThrow("SSID");
      final int _cursorIndexOfCapabilities = _cursor.getColumnIndexOrThrow("capabilities");
      final int _cursorIndexOfCenterFreq0 = _cursor.getColumnIndexOrThrow("centerFreq0");
      final int _cursorIndexOfCenterFreq1 = _cursor.getColumnIndexOrThrow("centerFreq1");
      final int _cursorIndexOfChannelWidth = _cursor.getColumnIndexOrThrow("channelWidth");
      final int _cursorIndexOfFrequency = _cursor.getColumnIndexOrThrow("frequency");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfOperatorFriendlyName = _cursor.getColumnIndexOrThrow("operatorFriendlyName");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfVenueName = _cursor.getColumnIndexOrThrow("venueName");
      final ScanResult_ _result;
      // An empty result, whether from no matching SSID or from only erased matches, leaves _result
      // null.
      if(_cursor.moveToFirst()) {
        _result = new ScanResult_();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfErased)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfErased);
        }
        _result.erased = _tmp == null ? null : _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _result.last_update = Converters.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfErrorCount)) {
          _result.error_count = null;
        } else {
          _result.error_count = _cursor.getLong(_cursorIndexOfErrorCount);
        }
        _result.BSSID = _cursor.getString(_cursorIndexOfBSSID);
        _result.SSID = _cursor.getString(_cursorIndexOfSSID);
        _result.capabilities = _cursor.getString(_cursorIndexOfCapabilities);
        _result.centerFreq0 = _cursor.getInt(_cursorIndexOfCenterFreq0);
        _result.centerFreq1 = _cursor.getInt(_cursorIndexOfCenterFreq1);
        _result.channelWidth = _cursor.getInt(_cursorIndexOfChannelWidth);
        _result.frequency = _cursor.getInt(_cursorIndexOfFrequency);
        _result.level = _cursor.getInt(_cursorIndexOfLevel);
        _result.operatorFriendlyName = _cursor.getString(_cursorIndexOfOperatorFriendlyName);
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.venueName = _cursor.getString(_cursorIndexOfVenueName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query returns to the pool, even if mapping a column threw.
      _cursor.close();
      _statement.release();
    }
  }
}
