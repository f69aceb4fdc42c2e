package com.fenvelia.mobilock.nuovo.sdk.internal.controllers

import android.text.TextUtils
import androidx.work.Data
import androidx.work.WorkManager
import com.fenvelia.mobilock.nuovo.sdk.EnrollmentStatus
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.DialogEventBridge
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.event.CheckInEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.event.ConfirmCheckInEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.event.ErrorEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.event.GenericErrorEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.event.NetworkErrorEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.event.SyncSettingsEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.event.SyncSettingsHolder
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.ConfirmCheckinWorker
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.DeviceInfoWork
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.SyncSettingsWorker
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.PushRegistrationWork
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException

/**
 * Carries the enrolment on from one step to the next as the workers report on the SDK's bus
 * (check-in, confirm check-in, device info), and tells the host the statuses.
 */
object EventBus {

    /** True from enrollDevice until the enrolment has succeeded or failed. */
    private var enrolling = false

    init {
        (Nuovo.instance() as NuovoInternal).bus().register(this)
    }

    /** An enrolment with a key (an empty one starts no check-in) is under way. */
    fun onEnrollmentStarted() {
        if (TextUtils.isEmpty(NuovoPreferences.getString("enrollment_code"))) return
        enrolling = true
        DialogEventBridge.postEnrollmentEvent(EnrollmentStatus.IN_PROGRESS)
    }

    /** The device is authenticated: the SDK's work after enrolment starts here. */
    fun initialise() {
        AppLog.i("EventBus - initialised")
        WorkManager.getInstance().enqueue(PushRegistrationWork.Companion.createWorkRequest(PushRegistrationWork.Companion.getPushyAction(), Data.EMPTY))
        ComplianceManager.scheduleRequiredAlarms(false)
    }

    /** The home screen's refresh: syncs the settings now. */
    fun refresh() {
        SyncSettingsWorker.syncNow()
    }

    /** Settings applied on the device itself (a SIM swap): the SDK's screens get them. */
    fun post(settings: SyncSettings) {
        (Nuovo.instance() as NuovoInternal).bus().postSticky(SyncSettingsHolder(settings))
    }

    /** Unlocks the device: its stored settings are applied as unlocked. */
    fun postUnlock(token: String?, reason: String?) {
        val settings = SyncSettings.getSettingsOnCallingThread() ?: return
        settings.setState(SyncSettings.UNLOCK_DEVICE)
        ComplianceManager.applySettings(settings)
    }

    /** Settings came from the server or a push: they are applied, and the SDK's screens get them. */
    fun onEventMainThread(event: SyncSettingsEvent) {
        val settings = event.syncSettings ?: return
        ComplianceManager.applySettings(settings)
        (Nuovo.instance() as NuovoInternal).bus().postSticky(SyncSettingsHolder(settings))
    }

    /** A settings push came without its settings: they are fetched from the server. */
    fun postEmptySettings() {
        SyncSettingsWorker.syncNow()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onCheckIn(event: CheckInEvent) {
        ConfirmCheckinWorker.schedule()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckInConfirmed(event: ConfirmCheckInEvent) {
        WorkManager.getInstance().enqueue(DeviceInfoWork.createRequest())
        if (enrolling) {
            enrolling = false
            DialogEventBridge.postEnrollmentEvent(EnrollmentStatus.ENROLLED)
        }
        initialise()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckInFailed(event: GenericErrorEvent) {
        postFailure(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConfirmFailed(event: NetworkErrorEvent) {
        postFailure(event)
    }

    private fun postFailure(event: ErrorEvent) {
        if (!enrolling) return
        enrolling = false
        val status = EnrollmentStatus.FAILED
        status.setCode(if (event.cause is IOException) EnrollmentStatus.NO_INTERNET else EnrollmentStatus.CHECKIN_FAILED)
        status.setDescription(event.errorMessage ?: event.cause?.message)
        DialogEventBridge.postEnrollmentEvent(status)
    }
}
