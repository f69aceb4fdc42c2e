/*
 * Holds one chat message as a Room entity in the messages table, with each column mapped to a
 * public string field plus a boolean acknowledgement flag. Builder creates an empty Message, and
 * setMsgNode copies the body, sender and sent time from a MessageNode into it, using a random UUID
 * as the key. createMessage then hands back that same instance. The seen time and the
 * acknowledgement are left for later setter calls. toString joins every field name and value into
 * one string.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

import kotlin.jvm.JvmField;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Entity(tableName = "messages")
public final class Message {

    /**
     * Primary key column; setMsgNode fills it with a random UUID string, and setId can overwrite
     * it with any caller value.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    @JvmField
    public @Nullable
    String mId;

    @ColumnInfo(name = "content")
    @JvmField
    public @Nullable
    String mContent;

    @ColumnInfo(name = "sender_id")
    @JvmField
    public @Nullable
    String mSenderId;

    @ColumnInfo(name = "sender_name")
    @JvmField
    public @Nullable
    String mSenderName;

    @ColumnInfo(name = "sent_at")
    @JvmField
    public @Nullable
    String mSentAt;

    /**
     * The Builder never fills this, so it stays null until setSeenAt is called.
     */
    @ColumnInfo(name = "seen_at")
    @JvmField
    public @Nullable
    String mSeenAt;

    /**
     * Defaults to false, and the Builder never sets it.
     */
    @ColumnInfo(name = "ack")
    @JvmField
    public boolean mAck;

    public final boolean ack() {
        return mAck;
    }

    public final @Nullable
    String content() {
        return mContent;
    }

    public final @Nullable
    String id() {
        return mId;
    }

    public final @Nullable
    String seenAt() {
        return mSeenAt;
    }

    public final @Nullable
    String senderId() {
        return mSenderId;
    }

    public final @Nullable
    String senderName() {
        return mSenderName;
    }

    public final @Nullable
    String sentAt() {
        return mSentAt;
    }

    public final void setAck$app_fullsdkRelease(boolean mAck) {
        this.mAck = mAck;
    }

    public final void setContent$app_fullsdkRelease( @Nullable String mContent) {
        this.mContent = mContent;
    }

    public final void setId( @NotNull String mId) {
        this.mId = mId;
    }

    public final void setSeenAt$app_fullsdkRelease( @Nullable String mSeenAt) {
        this.mSeenAt = mSeenAt;
    }

    public final void setSenderId$app_fullsdkRelease( @Nullable String mSenderId) {
        this.mSenderId = mSenderId;
    }

    public final void setSenderName$app_fullsdkRelease( @Nullable String mSenderName) {
        this.mSenderName = mSenderName;
    }

    public final void setSentAt$app_fullsdkRelease( @Nullable String mSentAt) {
        this.mSentAt = mSentAt;
    }

    @Override
    @NotNull
    public String toString() {
        // Each append call adds its array entries in order with no separator, so a message with id
        // a and ack false reads as mIda...mAckfalse, and a null field shows as the text null.
        String obj = StringsKt.append(StringsKt.append(StringsKt.append(StringsKt.append(StringsKt.append(StringsKt.append(StringsKt.append(new StringBuilder(), new String[]{"mId", this.mId}), new String[]{"mContent", this.mContent}), new String[]{"mSenderId", this.mSenderId}), new String[]{"mSenderName", this.mSenderName}), new String[]{"mSentAt", this.mSentAt}), new String[]{"mSeenAt", this.mSeenAt}), new Object[]{"mAck", Boolean.valueOf(this.mAck)}).toString();
        return obj;
    }

    public static final class Builder {
        /**
         * One Message per Builder. createMessage returns this same instance, so setter calls made
         * after it still change the returned message.
         */
        private final Message mMessage = new Message();

        /**
         * Without a prior setMsgNode call this returns a Message whose string fields are all null
         * and whose ack is false.
         */
        @NotNull
        public final Message createMessage() {
            return this.mMessage;
        }

        @NotNull
        public final Builder setMsgNode(@NotNull MessageNode messageNode) {
            // If the sender is missing, both sender id and name stay null. The name goes through
            // capitalize only when it is present.
            String senderName = null;
            // A fresh UUID on every call, so calling this again replaces the id.
            this.mMessage.setId(UUID.randomUUID().toString());
            this.mMessage.setContent$app_fullsdkRelease(messageNode.getBody$app_fullsdkRelease());
            Message message = this.mMessage;
            MessageNode.SenderNode idSender = messageNode.getSender$app_fullsdkRelease();
            message.setSenderId$app_fullsdkRelease(idSender != null ? idSender.getId() : null);
            Message nameTarget = this.mMessage;
            MessageNode.SenderNode nameSender = messageNode.getSender$app_fullsdkRelease();
            if (nameSender != null) {
                String name = nameSender.getName();
                if (name != null) {
                    // capitalize upper-cases only the first character, so anna becomes Anna and
                    // the rest of the name is left as it is.
                    senderName = StringsKt.capitalize(name);
                }
            }
            nameTarget.setSenderName$app_fullsdkRelease(senderName);
            // The sent time is copied as the node's string with no parsing, so its format is
            // whatever the MessageNode holds.
            this.mMessage.setSentAt$app_fullsdkRelease(messageNode.getSentAt$app_fullsdkRelease());
            // Returning the Builder lets createMessage be chained straight after setMsgNode.
            return this;
        }
    }
}
