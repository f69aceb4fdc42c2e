package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message;

import i.a.b0;
import i.a.s;

import java.util.List;

import o.f.a.d_2;
import o.f.a.e_2;

/**
 * Queries over the messages table.
 */
@Dao
public interface MessageDao {
    /**
     * The limit is bound into LIMIT. SQLite treats a negative limit as no upper bound.
     */
    @Query("SELECT * FROM messages LIMIT :limit" )
    @d_2 s<List<Message>> getMessages(int limit);

    @Query("SELECT * FROM messages WHERE seen_at != null" )
    @d_2 b0<List<Message>> getSeenMessages();

    @Query("SELECT * FROM messages WHERE seen_at = null" )
    @d_2 b0<List<Message>> getUnseenMessages();

    /**
     * Descending rowid puts the most recently inserted rows first.
     */
    @Query("SELECT * FROM messages ORDER BY rowid DESC")
    @d_2 LiveData<List<Message>> observeAllMessages();

    @Query("SELECT * FROM messages ORDER BY rowid DESC")
    @d_2 s<List<Message>> getAllMessages();

    /**
     * With REPLACE, a message that conflicts on a key overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@e_2 Message message);

    @Query("UPDATE messages SET seen_at = :time WHERE seen_at = null")
    void markSeenAt(@d_2 String time);

    @Query("DELETE FROM messages")
    void deleteAll();

    @Query("SELECT COUNT(seen_at) FROM messages WHERE seen_at = null")
    int countUnseen();

    /**
     * Looks up one message by its id column.
     */
    @Query("SELECT * FROM messages WHERE id=:id")
    @d_2 s<Message> getMessageById(@d_2 String id);
}
