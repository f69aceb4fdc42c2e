/*
 * Reads and writes rows of the messages table as Message objects on top of a RoomDatabase. Each
 * write (insert, markSeenAt, deleteAll) runs in its own transaction on the calling thread. The
 * list reads share the row-mapping callable from listQuery and wrap it in one of three ways: a
 * one-shot Maybe, an Observable that reruns whenever the messages table changes, or LiveData.
 * countUnseen is a plain blocking query. The shared update and delete statements are acquired
 * before each use and released once it ends.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the messages table, in the form of the other DAO implementations.
 */
public final class MessageDaoImpl implements MessageDao {
  /**
   * These are the tables the Observable and LiveData reads watch, so any write to messages makes
   * them query again.
   */
  private static final String[] TABLES = {"messages"};

  private final RoomDatabase __db;

  /**
   * Writes a whole Message row with INSERT OR REPLACE, so a message whose id already exists
   * overwrites the stored row, including its seen_at and ack.
   */
  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  /**
   * One compiled statement reused across calls; each call acquires it and releases it again in a
   * finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkSeenAt;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `messages` (`id`,`content`,`sender_id`,`sender_name`,`sent_at`,`seen_at`,`ack`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // The six text fields bind to placeholders 1 to 6 in the same order as the column list in
        // the insert query, so reordering one without the other puts values in the wrong columns;
        // a null field binds SQL NULL.
        final String[] _texts = {value.mId, value.mContent, value.mSenderId, value.mSenderName, value.mSentAt, value.mSeenAt};
        for (int _i = 0; _i < _texts.length; _i++) {
          if (_texts[_i] == null) {
            stmt.bindNull(_i + 1);
          } else {
            stmt.bindString(_i + 1, _texts[_i]);
          }
        }
        // ack is stored as 1 or 0 in the seventh placeholder, and listQuery reads any nonzero
        // value back as true.
        stmt.bindLong(7, value.mAck ? 1 : 0);
      }
    };
    this.__preparedStmtOfMarkSeenAt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with no seen_at yet get the time, so a message already marked keeps its first
        // seen time.
        return "UPDATE messages SET seen_at = ? WHERE seen_at IS NULL";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM messages";
      }
    };
  }

  @Override
  public Maybe<List<Message>> getMessages(int limit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages LIMIT ?", 1);
    _statement.bindLong(1, limit);
    // The callable never returns null, so this Maybe emits the list, even an empty one, rather
    // than completing empty; the query runs on subscription.
    return Maybe.fromCallable(listQuery(_statement));
  }

  @Override
  public Observable<List<Message>> getSeenMessages() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE seen_at IS NOT NULL", 0);
    // RxRoom reruns the query each time the messages table is invalidated and emits the fresh
    // list.
    return RxRoom.createObservable(__db, TABLES, listQuery(_statement));
  }

  @Override
  public Observable<List<Message>> getUnseenMessages() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE seen_at IS NULL", 0);
    return RxRoom.createObservable(__db, TABLES, listQuery(_statement));
  }

  @Override
  public LiveData<List<Message>> observeAllMessages() {
    // rowid DESC puts the newest insert first; a REPLACE deletes and reinserts the row, so a
    // rewritten message moves to the front.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages ORDER BY rowid DESC", 0);
    // The false flag means the query is not wrapped in a transaction; the LiveData queries again
    // on table changes while it has active observers.
    return __db.getInvalidationTracker().createLiveData(TABLES, false, listQuery(_statement));
  }

  @Override
  public Maybe<List<Message>> getAllMessages() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages ORDER BY rowid DESC", 0);
    return Maybe.fromCallable(listQuery(_statement));
  }

  @Override
  public void insert(Message message) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessage.insert(message);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markSeenAt(String time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSeenAt.acquire();
    // A null time binds NULL, which leaves every unseen row unseen.
    if (time == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, time);
    }
    __db.beginTransaction();
    try {
      // The count of updated rows is returned but not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to the shared pool only after the transaction has ended, whether
      // or not the update threw.
      __preparedStmtOfMarkSeenAt.release(_stmt);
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
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int countUnseen() {
    __db.assertNotSuspendingTransaction();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM messages WHERE seen_at IS NULL", 0);
    // Runs on the caller's thread and returns the number directly, unlike the list reads.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) always yields one row; the 0 fallback covers a cursor that has none.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      // This statement serves one call only, so it is released here; listQuery statements are not.
      _statement.release();
    }
  }

  @Override
  public Maybe<Message> getMessageById(String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE id=?", 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    // The id is bound once, so every subscription to the returned Maybe runs the same lookup
    // again.
    final Callable<List<Message>> _rows = listQuery(_statement);
    // No row gives null, which Maybe.fromCallable turns into an empty completion.
    return Maybe.fromCallable(() -> {
      final List<Message> _result = _rows.call();
      // id is the primary key, so at most one row matches, and the first is the only candidate.
      return _result.isEmpty() ? null : _result.get(0);
    });
  }

  /**
   * Each call runs the query again, so the statement is released only once the callable is
   * garbage collected.
   */
  private Callable<List<Message>> listQuery(final RoomSQLiteQuery _statement) {
    return new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter; a missing
          // column throws here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
          final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_at");
          final int _cursorIndexOfSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_at");
          final int _cursorIndexOfAck = CursorUtil.getColumnIndexOrThrow(_cursor, "ack");
          // Rows are added in cursor order, so the ORDER BY of the calling query is kept in the
          // list.
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Message _item = new Message();
            _item.mId = _cursor.getString(_cursorIndexOfId);
            _item.mContent = _cursor.getString(_cursorIndexOfContent);
            _item.mSenderId = _cursor.getString(_cursorIndexOfSenderId);
            _item.mSenderName = _cursor.getString(_cursorIndexOfSenderName);
            _item.mSentAt = _cursor.getString(_cursorIndexOfSentAt);
            _item.mSeenAt = _cursor.getString(_cursorIndexOfSeenAt);
            _item.mAck = _cursor.getInt(_cursorIndexOfAck) != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every call, but the statement stays bound for the next call.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement goes back to Room's pool only when the callable itself is collected.
        _statement.release();
      }
    };
  }
}
