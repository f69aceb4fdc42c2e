/*
 * Applies pushed device settings. Each execute overload reads the JSON under "settings" and calls
 * handleSettings from finally, so it runs even when the read throws, and then receives null. A
 * non-null payload is parsed into SyncSettings, given the id of the stored settings row, inserted,
 * and announced with a SyncSettingsEvent. A missing payload posts empty settings instead. Only the
 * read is guarded: the parse and database steps have no catch, so their exceptions reach the
 * caller.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.commands

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.event.SyncSettingsEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.EventBus
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings

class SettingsPushHandler : Command {
    override fun execute(context: Context?, bundle: Bundle, jobType: String?) {
        var settingsJson: String? = null
        try{
            settingsJson = bundle.getString("settings")
            bundle.toString()
        }catch (ex: Exception){

        }
        finally {
            handleSettings(settingsJson)
        }
    }

    override fun execute(context: Context?, intent: Intent, jobType: String?) {
        var settingsJson: String? = null
        try {
            settingsJson = intent.getStringExtra("settings")
        } catch (ex: Exception) {

        } finally {
            handleSettings(settingsJson)
        }
    }

    private fun handleSettings(settingsJson: String?) {
        //Check if the Bundle has settings
        if (settingsJson != null) {
            AppLog.i("Received Settings Push with Body")
            //If Settings are included, Save them to database and send the event
            val newSettings = Gson().fromJson(settingsJson, SyncSettings::class.java)
            //Save the Settings
            //Sync the ID from the previous Fetch/Push
            val nuovo = Nuovo.instance() as NuovoInternal
            val db = nuovo.database()!!

            // blockingGet blocks the calling thread until the settings query emits.
            val currentsettings = db.settingsDao().observeSettings().blockingGet()
            if(currentsettings != null){
                // The id is copied only when a stored row exists; on the first push the parsed id
                // is kept as it is.
                newSettings.id = currentsettings.id
            }
            AppLog.i("Parsed Settings, Inserting the data")

            val nuovo2 = Nuovo.instance() as NuovoInternal
            val db2 = nuovo2.database()!!

            db2.settingsDao().insert(newSettings)
            AppLog.i("Sending an Event to handle changes in Settings")
            // This is sent after the insert, so the event carries the same object that was stored,
            // including the copied id.
            EventBus.onEventMainThread(SyncSettingsEvent(newSettings))
        } else {
            EventBus.postEmptySettings()
        }
    }
}
