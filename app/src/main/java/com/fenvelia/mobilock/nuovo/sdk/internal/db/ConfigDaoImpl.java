/*
 * Room-style data access for the config table, whose rows map to AppConfig objects. The
 * constructor builds a prepared INSERT OR REPLACE adapter and a shared DELETE statement once per
 * database, and insert and deleteAll reuse them inside their own transactions. getConfig returns a
 * lazy Maybe whose callable reads only the first row each time it is subscribed. Callers get a
 * value when a row exists and an empty completion when the table is empty.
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

import com.fenvelia.mobilock.nuovo.sdk.internal.models.AppConfig;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ConfigDaoImpl implements AppConfigDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<AppConfig> __insertionAdapterOfAppConfig;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ConfigDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppConfig = new EntityInsertionAdapter<AppConfig>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions 1 to 5 follow this column list, so the bind indices below must
        // stay in the same order. A conflict on a unique key replaces the stored row instead of
        // failing.
        return "INSERT OR REPLACE INTO `config` (`id`,`base_url`,`qr_code_key`,`raw`,`auto_enroll`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfig value) {
        // Each nullable string is bound as SQL NULL explicitly, because Android statement binding
        // rejects a null string.
        if (value.mId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mId);
        }
        if (value.mBaseURL == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mBaseURL);
        }
        if (value.mKey == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mKey);
        }
        if (value.mRaw == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mRaw);
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, and getConfig reads any non-zero value back as true.
        _tmp = value.mAutoEnroll ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM config";
        return _query;
      }
    };
  }

  @Override
  public Maybe<AppConfig> getConfig() {
    final String _sql = "SELECT * FROM config LIMIT 1";
    // This query takes no arguments. It is not released after each run, so every subscription
    // reuses the same pooled statement until the callable is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Nothing touches the database until the Maybe is subscribed. Each new subscription runs the
    // query again against the current table contents.
    return Maybe.fromCallable(new Callable<AppConfig>() {
      // The pooled query is released once the callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public AppConfig call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // A missing column throws here, inside the callable, so a schema mismatch reaches the
          // subscriber as an error rather than as a partly filled object.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBaseURL = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code_key");
          final int _cursorIndexOfRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "raw");
          final int _cursorIndexOfAutoEnroll = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_enroll");
          final AppConfig _result;
          if(_cursor.moveToFirst()) {
            _result = new AppConfig();
            _result.mId = _cursor.getString(_cursorIndexOfId);
            _result.mBaseURL = _cursor.getString(_cursorIndexOfBaseURL);
            _result.mKey = _cursor.getString(_cursorIndexOfKey);
            _result.mRaw = _cursor.getString(_cursorIndexOfRaw);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoEnroll);
            _result.mAutoEnroll = _tmp != 0;
          } else {
            // Returning null from fromCallable makes the Maybe complete with no value, which is
            // how an empty config table is reported.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public void insert(AppConfig config) {
    // Room checks here that no suspending transaction is active before the blocking work starts.
    __db.assertNotSuspendingTransaction();
    // The commit happens only if the insert returns normally. If it throws, endTransaction in the
    // finally block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfig.insert(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins, and the finally block always
    // returns it to the pool for the next deleteAll.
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
}
