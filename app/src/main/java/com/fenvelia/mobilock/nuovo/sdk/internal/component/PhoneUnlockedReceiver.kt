/*
 * Reacts to the device being unlocked by the user. When the device is provisioned, it reads the
 * sync settings once from the database on the IO scheduler and then asks NuovoController to check
 * enrollment. It does this only if the user is authenticated and the settings report the device as
 * locked. The companion filter limits dynamic registration to ACTION_USER_PRESENT. Exceptions and
 * Single errors end the work with nothing reported.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager
import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.NuovoController
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import io.reactivex.schedulers.Schedulers
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class PhoneUnlockedReceiver : BroadcastReceiver() {
    companion object {
        /**
         * The filter carries only ACTION_USER_PRESENT, so a receiver registered with it never sees
         * the other actions.
         */
        fun createIntentFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_USER_PRESENT)
            return intentFilter
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        // A null or empty action exits before any provisioning or database access.
        if (TextUtils.isEmpty(action)) {
            return
        }

        if (Intent.ACTION_USER_PRESENT == action) {
            if (!ComplianceManager.isProvisioned)
                return
            try {
                val nuovoInternal = Nuovo
                        .instance() as NuovoInternal
                // If the database is null the !! throws, the outer catch takes it, and the unlock
                // is ignored.
                val nuovoDatabase = nuovoInternal.database()!!
                val settingsDao = nuovoDatabase.settingsDao()
                // The query runs asynchronously, so onReceive returns before onSuccess; the checks
                // below see the state at the time of emission, not at the time of the broadcast.
                settingsDao.observeSettingsSingle().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribe(object : SingleObserver<SyncSettings> {
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onSuccess(syncSettings: SyncSettings) {
                                // Authentication is checked only after the settings arrive, so an
                                // unauthenticated user never triggers the enrollment check.
                                if (!AuthTokenManager.isAuthenticated()) {
                                    return
                                }

                                try {
                                    // Housekeeping is only needed while the device is locked
                                    if (syncSettings.isLocked()) {
                                        AppLog.log("Received ACTION_USER_PRESENT action going to houseKeep")
                                        NuovoController.checkEnrollment()
                                    }
                                } catch (e: Exception) {
                                }

                            }

                            // A failed settings query ends the attempt; the next unlock broadcast
                            // is the next chance.
                            override fun onError(e: Throwable) {
                            }
                        })
            } catch (exc: Exception) {
            }

        }
    }
}
