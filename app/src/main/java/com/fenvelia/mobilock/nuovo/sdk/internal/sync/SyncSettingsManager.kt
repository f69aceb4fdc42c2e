/*
 * Applies lock-schedule settings: it builds or updates the schedule on the settings, stores and
 * schedules it, then refreshes device state, catching and logging any failure.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.sync

import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import app.scheduler.LockScheduleManager

object SyncSettingsManager {

    fun onSettingsChanged(settings: SyncSettings) {
    }

    fun apply(settings: SyncSettings) {
        // One catch covers all three steps, so if the schedule update throws, scheduling and
        // refresh are skipped.
        try {
            SyncSettings.createOrUpdateLockSchedule(settings)
            LockScheduleManager.storeAndSchedule(settings.lockSchedule)
            DeviceUtils.refresh((Nuovo.instance() as NuovoInternal).context());
        } catch (th: Throwable) {
            AppLog.error(th, "NuovoSyncSettingsManager # apply")
        }
    }

}
