package com.fenvelia.mobilock.nuovo.sdk.internal.sync2

import androidx.annotation.WorkerThread
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import java.util.concurrent.Callable

/**
 * Stateless, so one shared instance serves every load. It reads the database, so it must run off
 * the main thread. With no settings stored yet it loads empty settings.
 */
@WorkerThread
internal class SettingsLoader private constructor() : Callable<SyncSettings> {

    companion object {
        val instance = SettingsLoader()
    }

    override fun call(): SyncSettings {
        return (Nuovo.instance() as NuovoInternal)
            .database()!!.settingsDao().observeSettings().blockingGet() ?: SyncSettings()
    }
}
