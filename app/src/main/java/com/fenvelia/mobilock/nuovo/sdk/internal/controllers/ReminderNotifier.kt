/*
 * Shows a single high-priority notification for each new reminder message. The object's init runs
 * on first access: it fetches the NotificationManager, creates the Reminders channel and registers
 * with the SDK bus. That is why logReady exists as a trigger that only logs. onMessageEvent builds
 * a notification that opens NuovoRemindersActivity, and cancelNotification removes it. Both use
 * the same fixed id, so a newer message replaces the one on screen rather than adding another.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.controllers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.Html
import androidx.core.app.NotificationCompat
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.R
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.event.MessageEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities.NuovoRemindersActivity
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ApiLevel
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object ReminderNotifier {

    /**
     * There is one id for every reminder, so notify overwrites and cancel clears that same
     * notification.
     */
    private val notificationId = 10003
    private val channelId = "Reminders"
    private val notificationManager: NotificationManager


    init {
        notificationManager = DeviceUtils.getSystemService<Any>(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On API 26+ the channel has to exist before any notify, so it is created before the bus
        // registration that can deliver events.
        createChannel()
        val nuovo = Nuovo.instance() as NuovoInternal
        // Because the subscriber is sticky, registering here also delivers the latest sticky
        // MessageEvent posted before this object existed, on the main thread.
        nuovo.bus().register(this)
    }


    private fun createChannel(){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (ApiLevel.isAtLeastOreo()) {
            val name = Nuovo.instance().context().getString(R.string.nuovo_channel_name)
            val description = Nuovo.instance().context().getString(R.string.nuovo_channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, name, importance)
            channel.description = description
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel)
        }
    }


    fun cancelNotification() {
        notificationManager.cancel(notificationId)
    }

    //Only logs; calling it makes sure this object is initialised
    public fun logReady() {
        AppLog.i("Notification Manager initialised")
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: MessageEvent) {
        try{
            val context = Nuovo.instance().context()
            // Only acts when the event carries a non-null message.
            run {
                val messageEvent = event
                messageEvent.message?.let {
                    val notificationIntent = Intent(Nuovo.instance().context(), NuovoRemindersActivity::class.java)
                    // The two flags are distinct bits, so + gives the same result as a bitwise or.
                    // Together they clear any existing task and start the reminders screen fresh.
                    notificationIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // Request code 0 and an intent without extras mean every reminder maps to the
                    // same PendingIntent.
                    val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
                    val builder = NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(R.drawable.nuovo_message_notification)
                            .setContentTitle(context.getString(R.string.nuovo_new_message, it.mSenderName))
                            .setStyle(NotificationCompat.BigTextStyle().bigText(Html.fromHtml(it.mContent)))
                            .setContentIntent(pendingIntent)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setCategory(Notification.CATEGORY_MESSAGE)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                    notificationManager.notify(notificationId, builder.build())
                }
            }
        }catch (e : Exception){
            // Errors are only printed, so a bad message does not stop the subscriber from handling
            // later events.
            e.printStackTrace()
        }
    }

}
