/*
 * Implements the lock_schedule_analytics queries directly on the RoomDatabase, running each one
 * synchronously on the calling thread. Writes go through a prepared insert adapter or a shared
 * delete statement, each wrapped in its own transaction. Reads acquire a pooled RoomSQLiteQuery,
 * bind its arguments and walk the Cursor, building each LockScheduleAnalytics from four columns
 * before setting its id. Every read closes the cursor and releases the query in a finally block,
 * so the pool recovers the statement even when mapping throws.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockScheduleAnalytics;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LockScheduleAnalyticsDaoImpl implements LockScheduleAnalyticsDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<LockScheduleAnalytics> __insertionAdapterOfLockScheduleAnalytics;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LockScheduleAnalyticsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLockScheduleAnalytics = new EntityInsertionAdapter<LockScheduleAnalytics>(__db) {
      // An id of 0 becomes NULL so that SQLite assigns a new row id.
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `lock_schedule_analytics` (`id`,`schedule_unique_id`,`name`,`date_time`,`status`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockScheduleAnalytics value) {
        // mId is always bound as a number. Together with nullif, a value of 0 inserts a new row,
        // while a value of 7 replaces the existing row 7.
        stmt.bindLong(1, value.mId);
        if (value.mScheduleId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mScheduleId);
        }
        if (value.mName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mName);
        }
        // date_time and status are primitives, so they have no null branch and are always stored
        // as numbers.
        stmt.bindLong(4, value.mDateTime);
        stmt.bindLong(5, value.mStatus);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lock_schedule_analytics";
        return _query;
      }
    };
  }

  @Override
  public void insert(LockScheduleAnalytics analytics) {
    // Like ConfigDaoImpl.insert, the write commits only when the adapter returns normally, and
    // endTransaction rolls it back otherwise.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLockScheduleAnalytics.insert(analytics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LockScheduleAnalytics> getAll() {
    final String _sql = "SELECT * FROM lock_schedule_analytics";
    // Unlike getConfig, the query runs immediately and is released in the finally block at the end
    // of this method.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_unique_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // The list is sized from the row count up front. An empty table yields an empty list, never
      // null.
      final List<LockScheduleAnalytics> _result = new ArrayList<LockScheduleAnalytics>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpScheduleId;
        _tmpScheduleId = _cursor.getString(_cursorIndexOfScheduleId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpDateTime;
        _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        // The constructor takes every column except id, so mId is assigned after construction from
        // the id column.
        final LockScheduleAnalytics _item = new LockScheduleAnalytics(_tmpScheduleId,_tmpName,_tmpDateTime,_tmpStatus);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.mId = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and returned to the shared pool in the
    // finally block, whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LockScheduleAnalytics getByScheduleIdAndStatus(String id, int status) {
    final String _sql = "SELECT * FROM lock_schedule_analytics WHERE schedule_unique_id=? AND status=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null id binds NULL, and in SQL "schedule_unique_id = NULL" is never true, so a null id
    // always yields no row.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    // The second placeholder takes the status as a plain integer, compared exactly.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_unique_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final LockScheduleAnalytics _result;
      // Only the first row is mapped. LIMIT 1 already guarantees there is at most one.
      if(_cursor.moveToFirst()) {
        final String _tmpScheduleId;
        _tmpScheduleId = _cursor.getString(_cursorIndexOfScheduleId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpDateTime;
        _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result = new LockScheduleAnalytics(_tmpScheduleId,_tmpName,_tmpDateTime,_tmpStatus);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.mId = _tmpId;
      } else {
        // Null means that no row has both this schedule id and this status.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LockScheduleAnalytics getLastItemById(String id) {
    // Because of ORDER BY id DESC, the row with the largest id for this schedule comes first. For
    // example, ids 3 and 9 return row 9.
    final String _sql = "SELECT * FROM lock_schedule_analytics WHERE schedule_unique_id=? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_unique_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final LockScheduleAnalytics _result;
      if(_cursor.moveToFirst()) {
        final String _tmpScheduleId;
        _tmpScheduleId = _cursor.getString(_cursorIndexOfScheduleId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpDateTime;
        _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result = new LockScheduleAnalytics(_tmpScheduleId,_tmpName,_tmpDateTime,_tmpStatus);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.mId = _tmpId;
      } else {
        // Null means that the schedule id has no rows at all.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
