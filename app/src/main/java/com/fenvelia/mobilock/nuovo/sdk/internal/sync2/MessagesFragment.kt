/*
 * Shows the stored messages in a vertical list and cancels the reminder notification once the
 * screen's view exists. onCreateView builds the RecyclerView, its MessageAdapter and a
 * fragment-scoped MessagesViewModel. onViewCreated then connects the adapter to the view model's
 * message LiveData. The fields are set only in onCreateView, so onViewCreated relies on running
 * after it, which the fragment lifecycle ensures.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.sync2

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.R
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.ReminderNotifier
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.messages.MessageAdapter
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.messages.MessagesViewModel

internal class MessagesFragment: NUBaseFragment() {

    @JvmField
    internal var listView: RecyclerView? = null
    @JvmField
    internal var messageAdapter: MessageAdapter? = null
    @JvmField
    internal var messagesViewModel: MessagesViewModel? = null

    companion object {
        /**
         * The Bundle is empty, and nothing in this class reads the arguments.
         */
        internal fun newInstance(): MessagesFragment {
            val args = Bundle()

            val fragment = MessagesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_messages, container, false)

        listView = view.findViewById(R.id.recycler_view)

        if (null != listView) {
            listView!!.layoutManager = LinearLayoutManager(Nuovo.instance().context())
        }

        messageAdapter = MessageAdapter(Nuovo.instance().context())
        listView?.adapter = messageAdapter

        // The factory needs an Application, so the SDK context must be the Application object or
        // the cast throws. Because the view model is scoped to this fragment, the same instance
        // comes back when the view is recreated.
        messagesViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(Nuovo.instance().context() as Application))
            .get(MessagesViewModel::class.java)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLog.log("Setting values to adapter")

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so each
        // recreated view adds exactly one new observer. Each emission, which may be null, replaces
        // the adapter's contents.
        messagesViewModel
            ?.getMessages()
            ?.observe(viewLifecycleOwner, Observer {
                AppLog.log("Load Messages Complete, message length %d", it?.size)
                messageAdapter?.setMessages(it)
            })

        ReminderNotifier.cancelNotification()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
