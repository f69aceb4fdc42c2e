/*
 * Implements the used-code operations over a Room database, reading and writing rows of the
 * used_codes table. The constructor builds one insertion adapter and one shared delete statement,
 * and every later call reuses them. Inserts and deletes each run inside a transaction that commits
 * only if the statement finishes, while getAll copies every row from a cursor into a new list.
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

import com.fenvelia.mobilock.nuovo.sdk.internal.models.UsedCodes;

import java.util.ArrayList;
import java.util.List;

public final class UsedCodesDaoImpl implements UsedCodesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UsedCodes> __insertionAdapterOfUsedCodes;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UsedCodesDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUsedCodes = new EntityInsertionAdapter<UsedCodes>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is stored as NULL rather than 0; any other id, such as 5, is written as
        // given, and OR REPLACE overwrites a row whose key conflicts.
        return "INSERT OR REPLACE INTO `used_codes` (`id`,`code`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UsedCodes value) {
        stmt.bindLong(1, value.getId());
        // A null code is bound as SQL NULL, because bindString is not used for null values.
        if (value.mCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mCode);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM used_codes";
        return _query;
      }
    };
  }

  @Override
  public void insert(UsedCodes code) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUsedCodes.insert(code);
      // Marks the insert for commit; if the insert throws, this line is skipped and endTransaction
      // rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UsedCodes> getAll() {
    final String _sql = "SELECT * FROM used_codes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      // The list is sized from the cursor's row count, so an empty table gives an empty list
      // rather than null.
      final List<UsedCodes> _result = new ArrayList<UsedCodes>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UsedCodes _item;
        _item = new UsedCodes();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.mCode = _cursor.getString(_cursorIndexOfCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released to its pool even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to its shared holder after the transaction ends, whether or not
      // the delete succeeded.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
