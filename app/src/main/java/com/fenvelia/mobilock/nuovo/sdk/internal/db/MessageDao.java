/*
 * Room DAO for the messages table. A message counts as unseen while seen_at is NULL, and
 * markSeenAt moves every such message into the seen set at once. Reads come in several reactive
 * types: Maybe for one-shot lists and lookups, Observable for the seen and unseen sets, and
 * LiveData for the full list. The insert, update, delete and count calls run synchronously.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message;

import io.reactivex.Observable;
import io.reactivex.Maybe;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface MessageDao {
    /**
     * No ORDER BY is given, so it is not specified which messages fill the limit.
     */
    @Query("SELECT * FROM messages LIMIT :limit" )
    @NotNull Maybe<List<Message>> getMessages(int limit);

    @Query("SELECT * FROM messages WHERE seen_at IS NOT NULL" )
    @NotNull Observable<List<Message>> getSeenMessages();

    @Query("SELECT * FROM messages WHERE seen_at IS NULL" )
    @NotNull Observable<List<Message>> getUnseenMessages();

    /**
     * Rows come newest-rowid first. Room re-emits the LiveData when the messages table changes.
     */
    @Query("SELECT * FROM messages ORDER BY rowid DESC")
    @NotNull LiveData<List<Message>> observeAllMessages();

    @Query("SELECT * FROM messages ORDER BY rowid DESC")
    @NotNull Maybe<List<Message>> getAllMessages();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@Nullable Message message);

    /**
     * Every unseen message receives the same time string. Messages already seen keep their
     * original seen_at.
     */
    @Query("UPDATE messages SET seen_at = :time WHERE seen_at IS NULL")
    void markSeenAt(@NotNull String time);

    @Query("DELETE FROM messages")
    void deleteAll();

    @Query("SELECT COUNT(*) FROM messages WHERE seen_at IS NULL")
    int countUnseen();

    /**
     * The Maybe completes empty when no message has this id.
     */
    @Query("SELECT * FROM messages WHERE id=:id")
    @NotNull Maybe<Message> getMessageById(@NotNull String id);
}
