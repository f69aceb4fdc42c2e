/*
 * Decides from the stored sync settings and the current SIM state whether to lock or unlock the
 * device for a SIM swap, then carries the change out. A lock needs the admin flag, mapped IMSI
 * numbers and a mismatch reported by SimStateHelper. An unlock needs the stored reason to be the
 * SIM-swap lock, and happens when the SIM matches again or the flag is off. Either change saves
 * the settings, notifies listeners, requests a settings sync and replaces pending device-info
 * work.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.sync

import androidx.room.EmptyResultSetException
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.NuovoPingAlarm
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.EventBus
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.LockEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.SimStateHelper
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.DeviceInfoWork
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.SyncSettingsWorker
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class SimSwapObserver : SingleObserver<SyncSettings> {
    override fun onSuccess(settings: SyncSettings) {
        // Returns before any check, so an unauthenticated device is never locked or unlocked here.
        if(!AuthTokenManager.isAuthenticated()) return

        if (settings.isLockOnSimSwap()) { //Check if admin has enabled sim swap flag from dashboard
            val mappedImsiNumbers = settings.mappedImsiNumbers
            // A null or empty list skips both lock and unlock and only logs, so a SIM-swap lock
            // stays in place until the list is filled or the flag is turned off.
            if(mappedImsiNumbers != null && mappedImsiNumbers.isNotEmpty()) {
                if (SimStateHelper.shouldLockDevice(mappedImsiNumbers)) {
                    // Already in lock state no need to lock
                    if(settings.isLocked() && NuovoPreferences.getBoolean("key_sync_sim_swap_lock_status")) {
                        AppLog.log("simstate :Not Locking device by sim swap because device already in locked state");
                    }
                    else {
                        AppLog.log("simstate : Locking device due to sim swap");
                        settings.setState(SyncSettings.LOCK_DEVICE)
                        settings.setReason(LockEvent.SIM_SWAP_LOCK.value)

                        // The changed settings are saved before the event, ping and sync requests
                        // go out.
                        val database = (Nuovo.instance() as NuovoInternal).database()
                        database!!.settingsDao().insert(settings)
                        ComplianceManager.applySettings(settings)

                        EventBus.post(settings);
                        NuovoPingAlarm.scheduleImmediatePing() //Schedule ping alarm
                        SyncSettingsWorker.syncNow(SyncSettings.LOCK_DEVICE, LockEvent.SIM_SWAP_LOCK.value);

                        val workManager = WorkManager.getInstance(Nuovo.instance().context())
                        // REPLACE drops any queued device-info request under the same tag in
                        // favour of this new one.
                        workManager.enqueueUniqueWork(DeviceInfoWork.DEVICE_INFO_TAG, ExistingWorkPolicy.REPLACE, DeviceInfoWork.createRequest())
                    }
                }
                else {
                    // Unlock device due to sim swap but only in case Lock is done because of Sim Swap
                    if (LockEvent.SIM_SWAP_LOCK.value == settings.reason && settings.isLocked()) {
                        AppLog.log("simstate : Un-Locking device due to sim swap");
                        settings.setState(SyncSettings.UNLOCK_DEVICE)
                        settings.setReason(LockEvent.SIM_SWAP_UNLOCK.value)

                        val database = (Nuovo.instance() as NuovoInternal).database()
                        database!!.settingsDao().insert(settings)

                        // Unlike the lock path, listeners get postUnlock with the current auth
                        // token, and ComplianceManager is not called.
                        EventBus.postUnlock(AuthTokenManager.getToken(), null);
                        SyncSettingsWorker.syncNow(SyncSettings.UNLOCK_DEVICE, LockEvent.SIM_SWAP_UNLOCK.value);

                        val workManager = WorkManager.getInstance(Nuovo.instance().context())
                        workManager.enqueueUniqueWork(DeviceInfoWork.DEVICE_INFO_TAG, ExistingWorkPolicy.REPLACE, DeviceInfoWork.createRequest())
                    }
                }
            }
            else {
                AppLog.log("simstate : Not getting imsi numbers after conversion to list");
            }
        }
        else {
            // Unlock device due to sim swap but only in case Lock is done because of Sim Swap
            if(LockEvent.SIM_SWAP_LOCK.value == settings.reason && settings.isLocked()) {
                AppLog.log("simstate : Admin disabled sim lock flag from dashboard so Un-Locking device due to sim swap");
                settings.setState(SyncSettings.UNLOCK_DEVICE)
                settings.setReason(LockEvent.SIM_SWAP_UNLOCK.value);

                val database = (Nuovo.instance() as NuovoInternal).database()
                database!!.settingsDao().insert(settings)
                
                EventBus.postUnlock(AuthTokenManager.getToken(), null);
                SyncSettingsWorker.syncNow(SyncSettings.UNLOCK_DEVICE, LockEvent.SIM_SWAP_UNLOCK.value);

                val workManager = WorkManager.getInstance(Nuovo.instance().context())
                workManager.enqueueUniqueWork(DeviceInfoWork.DEVICE_INFO_TAG, ExistingWorkPolicy.REPLACE, DeviceInfoWork.createRequest())
            }

        }
    }

    override fun onSubscribe(d: Disposable) {
    }

    /**
     * Only an empty query result is logged; other errors end the check with no action.
     */
    override fun onError(e: Throwable) {
        if (e is EmptyResultSetException) {
            // Handle the case where the query returns no rows.
            AppLog.log("simstate : SyncSettings not found for SIM swap check")
        }
    }

}
