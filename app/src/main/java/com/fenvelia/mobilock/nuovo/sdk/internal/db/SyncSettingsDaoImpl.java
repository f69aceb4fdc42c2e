/*
 * Keeps one record of device settings in the Room table `settings`, mapping its seventeen columns
 * to and from SyncSettings fields. Writes go through an insert-or-replace adapter prepared in the
 * constructor and run inside a transaction, and deleteSettings clears the table with one shared
 * statement. Three reads run the same LIMIT 1 query with the same column mapping and differ only
 * in how they deliver the row: a Maybe that completes empty, a Single that errors when the table
 * is empty, and a blocking call that returns null. List fields pass through Converters in both
 * directions, and booleans are stored as integers. Every read and write runs against the one
 * RoomDatabase given to the constructor.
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

import com.fenvelia.mobilock.nuovo.sdk.internal.models.Converters;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Reads and writes the single row of `settings`. Every query uses LIMIT 1, so if more than one row
 * exists, only the first one returned is ever read.
 */
public final class SyncSettingsDaoImpl implements SyncSettingsDao {
  /**
   * Database that every query, transaction and prepared statement in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor. It binds a SyncSettings into the seventeen placeholders of the
   * insert-or-replace statement, in column order.
   */
  private final EntityInsertionAdapter<SyncSettings> __insertionAdapterOfSyncSettings;

  /**
   * Shared, so repeated deleteSettings calls reuse one compiled statement. Each acquire must be
   * paired with a release, as deleteSettings does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSettings;

  /**
   * The insert adapter and the delete statement are prepared once here and reused for each call on
   * the given database.
   */
  public SyncSettingsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery supplies the SQL and bind fills its placeholders. The bind indexes must stay in
    // step with the column list in the query string.
    this.__insertionAdapterOfSyncSettings = new EntityInsertionAdapter<SyncSettings>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL through nullif, so 0 never becomes a stored key. Any other
        // id replaces the row holding that id.
        return "INSERT OR REPLACE INTO `settings` (`id`,`device_state`,`hide_agent`,`allow_outgoing_calls`,`allow_messaging_app`,`allow_factory_reset`,`allow_usb_debugging`,`allow_safe_mode`,`ping_duration`,`homepage_url`,`frp_ids`,`add_account`,`frp_id`,`mapped_imsi_numbers`,`lock_on_sim_swap`,`device_state_reason`,`persist_do_state`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers start at 1 and follow the column list. For example, index 8 is
      // allow_safe_mode, filled from mDisableSafeMode, and index 17 is persist_do_state, filled
      // from mAllowAdvancedFRP. The readers map those same columns back to those same fields.
      @Override
      public void bind(SupportSQLiteStatement stmt, SyncSettings value) {
        stmt.bindLong(1, value.getId());
        // device_state holds an int bound through bindLong. Widening loses nothing, and the
        // readers use getInt to get it back.
        stmt.bindLong(2, value.mDeviceState);
        final int _tmp;
        // Booleans are stored as 1 or 0. The readers treat any nonzero value as true.
        _tmp = value.mHideAgent ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.mAllowOutgoingCalls ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.mAllowMessagingApp ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.mAllowFactoryReset ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.mAllowUSBDebugging ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.mDisableSafeMode ? 1 : 0;
        stmt.bindLong(8, _tmp_5);
        // mPingDuration is bound as a long and read back with getLong, so its full range survives
        // a round trip.
        stmt.bindLong(9, value.mPingDuration);
        // Each nullable string is checked before binding, so a null field is stored as SQL NULL,
        // and getString returns null for that column on read.
        if (value.mHomepageURL == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.mHomepageURL);
        }
        // A null result from the list converter is stored as NULL rather than as a string.
        final String _tmp_6 = Converters.listToString(value.mFrpIds);
        if (_tmp_6 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_6);
        }
        if (value.mAddAccount == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.mAddAccount);
        }
        if (value.mFrpId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.mFrpId);
        }
        // Handled the same way as frp_ids: listToString on write, and stringToList on the stored
        // text when the row is read.
        final String _tmp_7 = Converters.listToString(value.mMappedIMSIs);
        if (_tmp_7 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_7);
        }
        final int _tmp_8;
        _tmp_8 = value.mLockOnSimSwap ? 1 : 0;
        stmt.bindLong(15, _tmp_8);
        if (value.mReason == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.mReason);
        }
        final int _tmp_9;
        // Last placeholder. A new column needs both a new placeholder in the query and a matching
        // bind index here.
        _tmp_9 = value.mAllowAdvancedFRP ? 1 : 0;
        stmt.bindLong(17, _tmp_9);
      }
    };
    // One shared statement clears the whole table. There is no WHERE clause, so every settings row
    // goes, not just the one LIMIT 1 would read.
    this.__preparedStmtOfDeleteSettings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM settings";
        return _query;
      }
    };
  }

  /**
   * Emits the first row, or completes empty when the table has no rows. The query runs again on
   * each subscription.
   */
  @Override
  public Maybe<SyncSettings> observeSettings() {
    // The same SQL text is used by all three reads. Change the mapping in one reader and it must
    // be changed in the other two, or they will return different objects.
    final String _sql = "SELECT * FROM settings LIMIT 1";
    // The query is released only in finalize, not after call(), so the same Maybe can be
    // subscribed again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // No invalidation tracker is attached, so later inserts or deletes do not cause a new
    // emission. A subscriber sees new data only by subscribing again.
    return Maybe.fromCallable(new Callable<SyncSettings>() {
      @Override
      public SyncSettings call() throws Exception {
        // false asks Room not to copy the cursor, and null means no cancellation signal, so rows
        // are read straight from the live cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        // The try makes sure the cursor is closed even when a column lookup or conversion throws.
        try {
          // getColumnIndexOrThrow fails if a column is renamed or dropped in the table without
          // updating these names.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "device_state");
          final int _cursorIndexOfHideAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_agent");
          final int _cursorIndexOfAllowOutgoingCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_outgoing_calls");
          final int _cursorIndexOfAllowMessagingApp = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_messaging_app");
          final int _cursorIndexOfAllowFactoryReset = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_factory_reset");
          final int _cursorIndexOfAllowUSBDebugging = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_usb_debugging");
          final int _cursorIndexOfDisableSafeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_safe_mode");
          final int _cursorIndexOfPingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "ping_duration");
          final int _cursorIndexOfHomepageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "homepage_url");
          final int _cursorIndexOfFrpIds = CursorUtil.getColumnIndexOrThrow(_cursor, "frp_ids");
          final int _cursorIndexOfAddAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "add_account");
          final int _cursorIndexOfFrpId = CursorUtil.getColumnIndexOrThrow(_cursor, "frp_id");
          final int _cursorIndexOfMappedIMSIs = CursorUtil.getColumnIndexOrThrow(_cursor, "mapped_imsi_numbers");
          final int _cursorIndexOfLockOnSimSwap = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_on_sim_swap");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "device_state_reason");
          final int _cursorIndexOfAllowAdvancedFRP = CursorUtil.getColumnIndexOrThrow(_cursor, "persist_do_state");
          // Fields are filled only when a row exists. Otherwise _result is set to null in the else
          // branch.
          final SyncSettings _result;
          // An empty table gives a null result. Maybe.fromCallable turns that into an empty
          // completion, not an error.
          if(_cursor.moveToFirst()) {
            _result = new SyncSettings();
            // id is set through setId, while the other fields are assigned directly.
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            _result.mDeviceState = _cursor.getInt(_cursorIndexOfDeviceState);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHideAgent);
            // Any nonzero stored integer, for example 2, reads back as true. Only 0 reads as
            // false.
            _result.mHideAgent = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAllowOutgoingCalls);
            _result.mAllowOutgoingCalls = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMessagingApp);
            _result.mAllowMessagingApp = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAllowFactoryReset);
            _result.mAllowFactoryReset = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAllowUSBDebugging);
            _result.mAllowUSBDebugging = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfDisableSafeMode);
            _result.mDisableSafeMode = _tmp_5 != 0;
            _result.mPingDuration = _cursor.getLong(_cursorIndexOfPingDuration);
            _result.mHomepageURL = _cursor.getString(_cursorIndexOfHomepageURL);
            // Whatever text is stored in frp_ids, or null for a NULL column, is passed to
            // stringToList as is.
            _result.mFrpIds = Converters.stringToList(_cursor.getString(_cursorIndexOfFrpIds));
            _result.mAddAccount = _cursor.getString(_cursorIndexOfAddAccount);
            _result.mFrpId = _cursor.getString(_cursorIndexOfFrpId);
            _result.mMappedIMSIs = Converters.stringToList(_cursor.getString(_cursorIndexOfMappedIMSIs));
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfLockOnSimSwap);
            _result.mLockOnSimSwap = _tmp_6 != 0;
            // device_state_reason is read into mReason and stays null when the column is NULL.
            _result.mReason = _cursor.getString(_cursorIndexOfReason);
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfAllowAdvancedFRP);
            _result.mAllowAdvancedFRP = _tmp_7 != 0;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path, but the pooled statement stays held so the Maybe
          // can be subscribed again.
          _cursor.close();
        }
      }

      // Releasing here returns the pooled query only once this callable is collected, because it
      // may still run on later subscriptions.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Unlike observeSettings, an empty table is reported as an error instead of an empty result.
   */
  @Override
  public Single<SyncSettings> observeSettingsSingle() {
    // Same query as observeSettings. Each call of this method acquires its own pooled statement.
    final String _sql = "SELECT * FROM settings LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs once per subscription, so each subscriber gets a fresh read of the table
    // at that moment.
    return RxRoom.createSingle(new Callable<SyncSettings>() {
      @Override
      public SyncSettings call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "device_state");
          final int _cursorIndexOfHideAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_agent");
          final int _cursorIndexOfAllowOutgoingCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_outgoing_calls");
          final int _cursorIndexOfAllowMessagingApp = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_messaging_app");
          final int _cursorIndexOfAllowFactoryReset = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_factory_reset");
          final int _cursorIndexOfAllowUSBDebugging = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_usb_debugging");
          final int _cursorIndexOfDisableSafeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_safe_mode");
          final int _cursorIndexOfPingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "ping_duration");
          final int _cursorIndexOfHomepageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "homepage_url");
          final int _cursorIndexOfFrpIds = CursorUtil.getColumnIndexOrThrow(_cursor, "frp_ids");
          final int _cursorIndexOfAddAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "add_account");
          final int _cursorIndexOfFrpId = CursorUtil.getColumnIndexOrThrow(_cursor, "frp_id");
          final int _cursorIndexOfMappedIMSIs = CursorUtil.getColumnIndexOrThrow(_cursor, "mapped_imsi_numbers");
          final int _cursorIndexOfLockOnSimSwap = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_on_sim_swap");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "device_state_reason");
          final int _cursorIndexOfAllowAdvancedFRP = CursorUtil.getColumnIndexOrThrow(_cursor, "persist_do_state");
          final SyncSettings _result;
          // The mapping matches observeSettings field for field, including allow_safe_mode to
          // mDisableSafeMode and persist_do_state to mAllowAdvancedFRP.
          if(_cursor.moveToFirst()) {
            _result = new SyncSettings();
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            _result.mDeviceState = _cursor.getInt(_cursorIndexOfDeviceState);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHideAgent);
            _result.mHideAgent = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAllowOutgoingCalls);
            _result.mAllowOutgoingCalls = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMessagingApp);
            _result.mAllowMessagingApp = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAllowFactoryReset);
            _result.mAllowFactoryReset = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAllowUSBDebugging);
            _result.mAllowUSBDebugging = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfDisableSafeMode);
            _result.mDisableSafeMode = _tmp_5 != 0;
            _result.mPingDuration = _cursor.getLong(_cursorIndexOfPingDuration);
            _result.mHomepageURL = _cursor.getString(_cursorIndexOfHomepageURL);
            _result.mFrpIds = Converters.stringToList(_cursor.getString(_cursorIndexOfFrpIds));
            _result.mAddAccount = _cursor.getString(_cursorIndexOfAddAccount);
            _result.mFrpId = _cursor.getString(_cursorIndexOfFrpId);
            _result.mMappedIMSIs = Converters.stringToList(_cursor.getString(_cursorIndexOfMappedIMSIs));
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfLockOnSimSwap);
            _result.mLockOnSimSwap = _tmp_6 != 0;
            _result.mReason = _cursor.getString(_cursorIndexOfReason);
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfAllowAdvancedFRP);
            _result.mAllowAdvancedFRP = _tmp_7 != 0;
          } else {
            _result = null;
          }
          // A Single cannot carry null, so an empty table throws EmptyResultSetException. RxRoom
          // delivers that to the subscriber as onError.
          if (_result == null) {
            // The message ends with the query text from getSql, here "SELECT * FROM settings LIMIT
            // 1", which names the empty table in the error.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // finally runs before the exception leaves call, so the cursor is closed on the empty
          // path as well.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released when the callable is collected, for the same reason as in observeSettings: a
        // later subscription may still need the statement.
        _statement.release();
      }
    });
  }

  /**
   * Blocking read that returns null when the table is empty. Callers must handle null.
   */
  @Override
  public SyncSettings getSettings() {
    // Runs on the calling thread and blocks until the query finishes, unlike the Rx reads, which
    // run when subscribed.
    final String _sql = "SELECT * FROM settings LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room rejects this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "device_state");
      final int _cursorIndexOfHideAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_agent");
      final int _cursorIndexOfAllowOutgoingCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_outgoing_calls");
      final int _cursorIndexOfAllowMessagingApp = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_messaging_app");
      final int _cursorIndexOfAllowFactoryReset = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_factory_reset");
      final int _cursorIndexOfAllowUSBDebugging = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_usb_debugging");
      final int _cursorIndexOfDisableSafeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_safe_mode");
      final int _cursorIndexOfPingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "ping_duration");
      final int _cursorIndexOfHomepageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "homepage_url");
      final int _cursorIndexOfFrpIds = CursorUtil.getColumnIndexOrThrow(_cursor, "frp_ids");
      final int _cursorIndexOfAddAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "add_account");
      final int _cursorIndexOfFrpId = CursorUtil.getColumnIndexOrThrow(_cursor, "frp_id");
      final int _cursorIndexOfMappedIMSIs = CursorUtil.getColumnIndexOrThrow(_cursor, "mapped_imsi_numbers");
      final int _cursorIndexOfLockOnSimSwap = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_on_sim_swap");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "device_state_reason");
      final int _cursorIndexOfAllowAdvancedFRP = CursorUtil.getColumnIndexOrThrow(_cursor, "persist_do_state");
      final SyncSettings _result;
      // With no rows, moveToFirst returns false and the method returns null, with no exception.
      if(_cursor.moveToFirst()) {
        _result = new SyncSettings();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.mDeviceState = _cursor.getInt(_cursorIndexOfDeviceState);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHideAgent);
        _result.mHideAgent = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAllowOutgoingCalls);
        _result.mAllowOutgoingCalls = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMessagingApp);
        _result.mAllowMessagingApp = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowFactoryReset);
        _result.mAllowFactoryReset = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAllowUSBDebugging);
        _result.mAllowUSBDebugging = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDisableSafeMode);
        _result.mDisableSafeMode = _tmp_5 != 0;
        _result.mPingDuration = _cursor.getLong(_cursorIndexOfPingDuration);
        _result.mHomepageURL = _cursor.getString(_cursorIndexOfHomepageURL);
        _result.mFrpIds = Converters.stringToList(_cursor.getString(_cursorIndexOfFrpIds));
        _result.mAddAccount = _cursor.getString(_cursorIndexOfAddAccount);
        _result.mFrpId = _cursor.getString(_cursorIndexOfFrpId);
        _result.mMappedIMSIs = Converters.stringToList(_cursor.getString(_cursorIndexOfMappedIMSIs));
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfLockOnSimSwap);
        _result.mLockOnSimSwap = _tmp_6 != 0;
        _result.mReason = _cursor.getString(_cursorIndexOfReason);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAllowAdvancedFRP);
        _result.mAllowAdvancedFRP = _tmp_7 != 0;
      } else {
        _result = null;
      }
      // The statement is released in finally because this read runs only once, unlike the Rx
      // variants.
      return _result;
    } finally {
      _cursor.close();
      // Release returns the statement to Room's pool. It must come after the cursor is closed and
      // must not be followed by any use of _statement.
      _statement.release();
    }
  }

  /**
   * The insert is wrapped in a transaction. If the adapter throws, endTransaction runs without
   * setTransactionSuccessful and the write is rolled back.
   */
  @Override
  public void insert(SyncSettings settings) {
    // Same check as getSettings, because this write also blocks the calling thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and executes in one call. When a row with the same id already exists, REPLACE
      // overwrites it instead of failing.
      __insertionAdapterOfSyncSettings.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran before it, so an exception
      // from insert discards the write.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSettings() {
    // The check runs before the statement is acquired, so a rejected call never takes the shared
    // statement.
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins. It is released only after
    // endTransaction, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSettings.acquire();
    __db.beginTransaction();
    try {
      // Deleting from an empty table is not an error. It simply affects zero rows.
      _stmt.executeUpdateDelete();
      // Skipped if executeUpdateDelete throws, in which case endTransaction rolls the delete back
      // and the rows remain.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, so the statement goes back for reuse even when the delete fails.
      __preparedStmtOfDeleteSettings.release(_stmt);
    }
  }
}
