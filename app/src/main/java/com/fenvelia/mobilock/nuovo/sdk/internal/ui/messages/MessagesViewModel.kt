package com.fenvelia.mobilock.nuovo.sdk.internal.ui.messages

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The stored messages, newest first, for the reminders screen. Opening the screen marks the
 * unseen ones seen (epoch seconds, as sent_at).
 */
class MessagesViewModel(application: Application) : AndroidViewModel(application) {

    private val dao = (Nuovo.instance() as NuovoInternal).database()!!.messagesDao()

    init {
        Completable.fromAction { dao.markSeenAt((System.currentTimeMillis() / 1000).toString()) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    fun getMessages(): LiveData<List<Message>> = dao.observeAllMessages()
}
