/*
 * Handles Knox license status broadcasts and turns each one into the stored "is_license_activated"
 * flag plus a bus event, then always queues a sync of the activation status. Two broadcast actions
 * are handled. The older KNOX_LICENSE_STATUS action depends on the Knox enterprise version. The
 * LICENSE_STATUS action always parses the intent through LicenseStatus. Status and error code are
 * read from the extras only for the log line at the end.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.event.LicenseActivatedEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.event.LicenseActivationFailedEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.LicenseStatus
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.ELMSyncActivationStatus

class KnoxActivationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppLog.log("Received Knox Activation Receiver")
        val bundle = intent.extras

        // Null when ComplianceManager has no Knox license info; the KNOX_LICENSE_STATUS branch
        // then records nothing and posts no event, though the sync is still queued.
        val knoxVersion : Double? = ComplianceManager.knoxLicenseInfo()?.enterpriseVersionNumber

        var status: String? = null
        var errorCode: String? = null

        if (intent.action == "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS") {
            if (bundle != null) {
                status = bundle.getString("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS")
                // A missing extra defaults to Integer.MIN_VALUE, so the logged code reads
                // "-2147483648"; errorCode feeds nothing but the log.
                errorCode = bundle.getInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", Integer.MIN_VALUE).toString()
            }

            if (knoxVersion != null){
                // Version 3.0 takes the parsed LicenseStatus path, while 2.7 falls to the
                // status-string path below.
                if (knoxVersion >= 2.8) {
                    val licenseStatus = LicenseStatus.Extractor.IntentParser.parse(intent)
                    if (licenseStatus.isActivated) {
                        NuovoPreferences.putValue(
                                "is_license_activated", true)
                        (Nuovo.instance() as NuovoInternal)
                                .bus.post(LicenseActivatedEvent())
                    } else {
                        NuovoPreferences.putValue(
                                "is_license_activated", false)
                        (Nuovo.instance() as NuovoInternal)
                                .bus.post(LicenseActivationFailedEvent())
                    }
                } else {
                    // Older Knox SDKs only report the status string
                    ComplianceManager.updateKnoxStatus(status)
                    // TextUtils.equals treats a null status as a mismatch, so an absent status
                    // counts as failure; "success" posts no event and leaves the stored flag as it
                    // was.
                    if (!TextUtils.equals(status, "success")) {
                        NuovoPreferences.putValue("is_license_activated", false)
                        (Nuovo.instance() as NuovoInternal).bus.post(LicenseActivationFailedEvent())
                    }
                }
            }
        } else if (intent.action == "com.samsung.android.knox.intent.action.LICENSE_STATUS") {
            if (bundle != null) {
                status = bundle.getString("com.samsung.android.knox.intent.extra.LICENSE_STATUS")
                errorCode = bundle.getInt("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", Integer.MIN_VALUE).toString()
            }

            // This action ignores knoxVersion, so it records a result even when license info is
            // unavailable.
            val licenseStatus = LicenseStatus.Extractor.IntentParser.parse(intent)
            if (licenseStatus.isActivated) {
                NuovoPreferences.putValue(
                        "is_license_activated", true)
                (Nuovo.instance() as NuovoInternal)
                        .bus.post(LicenseActivatedEvent())
            } else {
                NuovoPreferences.putValue(
                        "is_license_activated", false)
                (Nuovo.instance() as NuovoInternal)
                        .bus.post(LicenseActivationFailedEvent())
            }
        }
        // Runs for any action, so for an unrecognised one status and errorCode are logged as null.
        AppLog.log("knox : knox sdk version = %s  Received action %s with status = %s and errorCode = %s", knoxVersion, intent.action, status, errorCode)
        // The server hears of every activation result.
        ELMSyncActivationStatus.enqueueSync()
    }
}
