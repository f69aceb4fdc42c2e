package com.fenvelia.mobilock.nuovo.sdk.internal.ui.messages;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelia.mobilock.nuovo.sdk.R;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message;
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.widgets.RelativeTimeTextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0<\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0005\b\0\u0018\u00002\f\u0012\b\u0012\u00060\u0002R\u00020\u00000\u0001:\u0001\u0017B\u0011\b\0\u0012\b\u0010\u0003\u001a\u0004\u0018\u00010\u0004\u00a2\u0006\u0002\u0010\u0005J\b\u0010\u000b\u001a\u00020\fH\u0016J\u001c\u0010\r\u001a\u00020\u000e2\n\u0010\u000f\u001a\u00060\u0002R\u00020\u00002\u0006\u0010\u0010\u001a\u00020\fH\u0016J\u001c\u0010\u0011\u001a\u00060\u0002R\u00020\u00002\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\fH\u0016J\u0018\u0010\u0015\u001a\u00020\u000e2\u0010\u0010\u0016\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\n\u0018\u00010\tR\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0016\u0010\b\u001a\n\u0012\u0004\u0012\u00020\n\u0018\u00010\tX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0018", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/internal/ui/viewmodels/MessageAdapter;", "Landroidx/recyclerview/widget/RecyclerView$Adapter;", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/ui/viewmodels/MessageAdapter$MessageViewHolder;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "mInflater", "Landroid/view/LayoutInflater;", "mMessages", "", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/Message;", "getItemCount", "", "onBindViewHolder", "", "holder", "position", "onCreateViewHolder", "parent", "Landroid/view/ViewGroup;", "viewType", "setMessages", "messages", "MessageViewHolder", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public final class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
   private final LayoutInflater mInflater;
   private List<Message> mMessages;

   public MessageAdapter(@Nullable Context context) {
      this.mInflater = LayoutInflater.from(context);
   }

   @Override
   @NotNull
   public MessageViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      return new MessageViewHolder(this.mInflater.inflate(R.layout.message_item, parent, false));
   }

   @Override
   public void onBindViewHolder(@NotNull MessageViewHolder holder, int position) {
      if (this.mMessages != null && !this.mMessages.isEmpty()) {
         Message message = this.mMessages.get(position);
         holder.getContent().setText(Html.fromHtml(message.mContent));
         holder.getSender().setText(message.mSenderName);
         String sentAt = message.mSentAt;
         if (sentAt == null) {
            Intrinsics.throwNpe();
         }

         // sent time is in seconds, the view expects milliseconds
         holder.getSentAt().setReferenceTime(Long.parseLong(sentAt) * 1000);

      } else {
         holder.getContent().setText(R.string.nuovo_no_messages);
      }
   }

   @Override
   public int getItemCount() {
      if (this.mMessages != null) {
         return Math.max(1, this.mMessages.size());
      }

      return 1;
   }

   public final void setMessages(@Nullable List<Message> messages) {
      this.mMessages = messages;
      this.notifyDataSetChanged();
   }

   public final class MessageViewHolder extends RecyclerView.ViewHolder {
      @NotNull
      private final TextView content;
      @NotNull
      private final TextView sender;
      @NotNull
      private final RelativeTimeTextView sentAt;

      @NotNull
      public final TextView getContent() {
         return this.content;
      }

      @NotNull
      public final TextView getSender() {
         return this.sender;
      }

      @NotNull
      public final RelativeTimeTextView getSentAt() {
         return this.sentAt;
      }

      public MessageViewHolder(@NotNull View itemView) {
         super(itemView);
         this.content = itemView.findViewById(R.id.content);
         this.sender = itemView.findViewById(R.id.sender);
         this.sentAt = itemView.findViewById(R.id.sent_at);
      }
   }
}
