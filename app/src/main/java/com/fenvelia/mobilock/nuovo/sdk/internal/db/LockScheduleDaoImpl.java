/*
 * Reads and writes the lock_schedule table through the shared database held in __db. The
 * constructor builds an insertion adapter, which maps a LockSchedule onto an INSERT OR REPLACE,
 * and a reusable DELETE statement; insert and deleteAll run these inside their own transactions.
 * load maps the first row into a LockSchedule or returns null, while getScheduleSingle maps the
 * same row lazily for an Rx Single and reports an empty table as an error. Each blocking method
 * calls assertNotSuspendingTransaction before it touches the database.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockSchedule;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Data access for the lock_schedule table. Only the first row is ever read, and writes run in
 * their own transactions.
 */
@SuppressWarnings("unchecked")
public final class LockScheduleDaoImpl implements LockScheduleDao {
  /**
   * Every query, transaction and pooled statement in this class runs against this one database.
   */
  private final RoomDatabase __db;
  /**
   * Created once in the constructor and reused by every insert call, which supplies the
   * surrounding transaction.
   */
  private final EntityInsertionAdapter<LockSchedule> __insertionAdapterOfLockSchedule;
  /**
   * One compiled DELETE reused across deleteAll calls, so each acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LockScheduleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLockSchedule = new EntityInsertionAdapter<LockSchedule>(__db) {
      // An id of 0 becomes NULL so that SQLite assigns a new row id.
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `lock_schedule` (`id`,`name`,`start_schedule`,`end_schedule`,`lock_date`,`unlock_after`,`lock_even_online`,`lock_only_offline`,`lock_on_last_day_of_month`,`first_lock_date_in_millis`,`next_lock_date_in_millis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockSchedule value) {
        // Position 1 goes through nullif in the SQL, so mId 0 becomes NULL and gets a fresh id,
        // while mId 5 targets id 5 and, with OR REPLACE, overwrites a conflicting row instead of
        // failing.
        stmt.bindLong(1, value.mId);
        // A null name is bound as SQL NULL because bindString does not accept null.
        if (value.mName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mName);
        }
        // Schedule bounds and counters are bound as longs. lock_date and unlock_after are read
        // back with getInt.
        stmt.bindLong(3, value.mStartSchedule);
        stmt.bindLong(4, value.mEndSchedule);
        stmt.bindLong(5, value.mLockDate);
        stmt.bindLong(6, value.mUnlockAfter);
        final int _tmp;
        // Each of the three flags is stored as 1 or 0 and read back as true for any nonzero value.
        _tmp = value.mLockEvenOnline ? 1 : 0;
        // For example, mLockEvenOnline true is stored as 1 and false as 0. Positions 8 and 9
        // follow the same pattern.
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.mLockOnlyOffline ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.mLockOnLastDayOfMonth ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        // The two millisecond timestamps are bound and read as full longs, so no narrowing applies
        // to them.
        stmt.bindLong(10, value.mFirstLockDateInMillis);
        stmt.bindLong(11, value.mNextLockDateInMillis);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lock_schedule";
        return _query;
      }
    };
  }

  @Override
  public LockSchedule load() {
    // LIMIT 1 without ORDER BY: if several rows exist, which one comes back is not fixed.
    final String _sql = "SELECT * FROM lock_schedule LIMIT 1";
    // The SQL has no placeholders, so the pooled query is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // A blocking read is refused inside a suspending transaction, and the check runs before the
    // cursor is opened.
    __db.assertNotSuspendingTransaction();
    // The cursor is opened outside the try block. Everything after it sits in the try, so the
    // finally block can always close it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // makes getColumnIndexOrThrow throw instead of reading the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStartSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "start_schedule");
      final int _cursorIndexOfEndSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "end_schedule");
      final int _cursorIndexOfLockDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_date");
      final int _cursorIndexOfUnlockAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "unlock_after");
      final int _cursorIndexOfLockEvenOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_even_online");
      final int _cursorIndexOfLockOnlyOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_only_offline");
      final int _cursorIndexOfLockOnLastDayOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_on_last_day_of_month");
      final int _cursorIndexOfFirstLockDateInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "first_lock_date_in_millis");
      final int _cursorIndexOfNextLockDateInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "next_lock_date_in_millis");
      final LockSchedule _result;
      // An empty table returns null, so callers must handle a missing schedule.
      if(_cursor.moveToFirst()) {
        // moveToFirst succeeds only when the query produced a row. The object is then built empty,
        // and each column is copied onto its matching field.
        _result = new LockSchedule();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.mId = _tmpId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.mName = _tmpName;
        final long _tmpStartSchedule;
        _tmpStartSchedule = _cursor.getLong(_cursorIndexOfStartSchedule);
        _result.mStartSchedule = _tmpStartSchedule;
        final long _tmpEndSchedule;
        _tmpEndSchedule = _cursor.getLong(_cursorIndexOfEndSchedule);
        _result.mEndSchedule = _tmpEndSchedule;
        // These two columns are narrowed to int on read, unlike the long columns around them.
        final int _tmpLockDate;
        _tmpLockDate = _cursor.getInt(_cursorIndexOfLockDate);
        _result.mLockDate = _tmpLockDate;
        final int _tmpUnlockAfter;
        _tmpUnlockAfter = _cursor.getInt(_cursorIndexOfUnlockAfter);
        _result.mUnlockAfter = _tmpUnlockAfter;
        final boolean _tmpLockEvenOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLockEvenOnline);
        _tmpLockEvenOnline = _tmp != 0;
        _result.mLockEvenOnline = _tmpLockEvenOnline;
        final boolean _tmpLockOnlyOffline;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLockOnlyOffline);
        _tmpLockOnlyOffline = _tmp_1 != 0;
        _result.mLockOnlyOffline = _tmpLockOnlyOffline;
        final boolean _tmpLockOnLastDayOfMonth;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLockOnLastDayOfMonth);
        _tmpLockOnLastDayOfMonth = _tmp_2 != 0;
        _result.mLockOnLastDayOfMonth = _tmpLockOnLastDayOfMonth;
        final long _tmpFirstLockDateInMillis;
        _tmpFirstLockDateInMillis = _cursor.getLong(_cursorIndexOfFirstLockDateInMillis);
        _result.mFirstLockDateInMillis = _tmpFirstLockDateInMillis;
        final long _tmpNextLockDateInMillis;
        _tmpNextLockDateInMillis = _cursor.getLong(_cursorIndexOfNextLockDateInMillis);
        _result.mNextLockDateInMillis = _tmpNextLockDateInMillis;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first, then the pooled query is released. Both happen even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<LockSchedule> getScheduleSingle() {
    // The same SQL as load, so the two methods read the same row and differ only in how an empty
    // table is reported.
    final String _sql = "SELECT * FROM lock_schedule LIMIT 1";
    // The query is acquired once here but run each time the callable is invoked. For that reason
    // it is not released inside call().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Nothing is read here. The callable runs only when the Single is subscribed, so the row
    // reflects the table at subscription time.
    return RxRoom.createSingle(new Callable<LockSchedule>() {
      // The pooled query is released once the callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public LockSchedule call() throws Exception {
        // The query runs on the thread where the Single is subscribed, and it reuses the statement
        // acquired when getScheduleSingle was called.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStartSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "start_schedule");
          final int _cursorIndexOfEndSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "end_schedule");
          final int _cursorIndexOfLockDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_date");
          final int _cursorIndexOfUnlockAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "unlock_after");
          final int _cursorIndexOfLockEvenOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_even_online");
          final int _cursorIndexOfLockOnlyOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_only_offline");
          final int _cursorIndexOfLockOnLastDayOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_on_last_day_of_month");
          final int _cursorIndexOfFirstLockDateInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "first_lock_date_in_millis");
          final int _cursorIndexOfNextLockDateInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "next_lock_date_in_millis");
          final LockSchedule _result;
          // The mapping is identical to load, field for field, including the int reads of
          // lock_date and unlock_after and the nonzero test for the flags.
          if(_cursor.moveToFirst()) {
            _result = new LockSchedule();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.mId = _tmpId;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.mName = _tmpName;
            final long _tmpStartSchedule;
            _tmpStartSchedule = _cursor.getLong(_cursorIndexOfStartSchedule);
            _result.mStartSchedule = _tmpStartSchedule;
            final long _tmpEndSchedule;
            _tmpEndSchedule = _cursor.getLong(_cursorIndexOfEndSchedule);
            _result.mEndSchedule = _tmpEndSchedule;
            final int _tmpLockDate;
            _tmpLockDate = _cursor.getInt(_cursorIndexOfLockDate);
            _result.mLockDate = _tmpLockDate;
            final int _tmpUnlockAfter;
            _tmpUnlockAfter = _cursor.getInt(_cursorIndexOfUnlockAfter);
            _result.mUnlockAfter = _tmpUnlockAfter;
            final boolean _tmpLockEvenOnline;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLockEvenOnline);
            _tmpLockEvenOnline = _tmp != 0;
            _result.mLockEvenOnline = _tmpLockEvenOnline;
            final boolean _tmpLockOnlyOffline;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLockOnlyOffline);
            _tmpLockOnlyOffline = _tmp_1 != 0;
            _result.mLockOnlyOffline = _tmpLockOnlyOffline;
            final boolean _tmpLockOnLastDayOfMonth;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfLockOnLastDayOfMonth);
            _tmpLockOnLastDayOfMonth = _tmp_2 != 0;
            _result.mLockOnLastDayOfMonth = _tmpLockOnLastDayOfMonth;
            final long _tmpFirstLockDateInMillis;
            _tmpFirstLockDateInMillis = _cursor.getLong(_cursorIndexOfFirstLockDateInMillis);
            _result.mFirstLockDateInMillis = _tmpFirstLockDateInMillis;
            final long _tmpNextLockDateInMillis;
            _tmpNextLockDateInMillis = _cursor.getLong(_cursorIndexOfNextLockDateInMillis);
            _result.mNextLockDateInMillis = _tmpNextLockDateInMillis;
          } else {
            _result = null;
          }
          // An empty table is signalled as an error with the SQL text attached, so the result
          // never emits null.
          if(_result == null) {
            // getSql returns the statement text, so the message reads "Query returned empty result
            // set: SELECT * FROM lock_schedule LIMIT 1".
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query stays valid for later invocations.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public void insert(LockSchedule lockSchedule) {
    // Blocking writes must not run inside a suspending transaction, so this check comes before the
    // transaction starts.
    __db.assertNotSuspendingTransaction();
    // The insert and its success mark must both happen between beginTransaction and
    // endTransaction, or the write is rolled back.
    __db.beginTransaction();
    try {
      // The adapter compiles its INSERT, binds the fields through bind and executes it on this
      // transaction's connection.
      __insertionAdapterOfLockSchedule.insert(lockSchedule);
      // This line is reached only if the insert did not throw. Without it, endTransaction rolls
      // the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction always runs, committing when the transaction was marked successful and
      // rolling back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction, even
    // when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    // Running the delete in a transaction makes removing every row a single unit that commits or
    // rolls back together.
    __db.beginTransaction();
    try {
      // The returned count of deleted rows is ignored. On an empty table it is 0 and the call
      // still commits normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the shared statement to its pool only once the
      // delete has finished or failed.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
