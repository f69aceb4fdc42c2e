package com.fenvelia.mobilock.nuovo.sdk.internal.controllers

import android.text.TextUtils
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.CheckInWorker

/*
 * Starts the check-in or the initialisation, depending on the enrollment state
 */
object NuovoController {

    /**
     * Runs once, on first access to this object. A failure to initialise DeviceUtils is swallowed,
     * so the controller still loads.
     */
    init {
        AppLog.i("Initializing Nuovo Controller")
        //Initialise the DeviceUtils here
        try {
            DeviceUtils.initialise(Nuovo.instance().context())
        } catch (ex: Exception) {
        }
    }

    /**
     * Being enrolled takes priority whether or not a code is stored. A code without enrollment
     * starts check-in. Neither case only logs.
     */
    fun checkEnrollment() {
        val nuovo = Nuovo.instance() as NuovoInternal
        val isAuthenticated = nuovo.isEnrolledInternal()

        // An empty stored code counts the same as no code.
        val isConfigurationAvailable = !TextUtils.isEmpty(NuovoPreferences.getString("enrollment_code"))
        if (isConfigurationAvailable && !isAuthenticated) {
            //We are not authenticated yet, but an enrollment code is stored, so check in
            AppLog.i("NuovoController - Not Authenticated, but config available, checking in")
            CheckInWorker.schedule()
        } else if (isAuthenticated) {
            AppLog.i("NuovoController - Authenticated, initializing")
            EventBus.initialise()
        } else if (!isConfigurationAvailable) {
            AppLog.i("NuovoController - No Configuration Available")
        }
    }
}
