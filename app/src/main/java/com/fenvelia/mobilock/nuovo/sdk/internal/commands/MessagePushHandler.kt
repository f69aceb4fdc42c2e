/*
 * Turns a pushed message payload into a stored reminder. Both execute overloads read the JSON
 * string under "message" and pass it to handleMessage. handleMessage parses it into a MessageNode,
 * builds a Message, saves it through the messages DAO and then posts it as a new reminder. The
 * context and jobType arguments are not used.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.commands

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.DialogEventBridge
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message
import com.fenvelia.mobilock.nuovo.sdk.internal.models.MessageNode

class MessagePushHandler : Command {
    override fun execute(context: Context?, bundle: Bundle, jobType: String?) {
        val messageObject = bundle.getString("message")
        handleMessage(messageObject)
    }

    override fun execute(context: Context?, intent: Intent, jobType: String?) {
        val obj = intent.getStringExtra("message")
        handleMessage(obj)
    }

    private fun handleMessage(messageObject: String?) {
        try {
            // Malformed JSON throws inside this try and is only logged, so a bad push never
            // reaches the database or the reminder.
            val node: MessageNode = Gson().fromJson(messageObject, MessageNode::class.java)
            if (node != null) {
                AppLog.i("Received New Message")
                val msg = Message.Builder().setMsgNode(node).createMessage()
                //Save the message into the database
                val nuovo = Nuovo.instance() as NuovoInternal
                val db = nuovo.database()
                // If the database is null, the safe calls skip the insert silently, but the
                // reminder below is still posted.
                db?.messagesDao()?.insert(msg)
                //Post a new reminder
                DialogEventBridge.postNewReminder(msg)
            } else {
                AppLog.i("Could not parse the Received Message")
            }
        }catch (ex : Exception){
            AppLog.i("Exception while parsing Message %s",ex)
        }
    }
}
