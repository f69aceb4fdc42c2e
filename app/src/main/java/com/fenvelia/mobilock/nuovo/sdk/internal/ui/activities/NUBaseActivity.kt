/*
 * Base activity that ties screen orientation, lock task mode and event bus delivery to the
 * activity lifecycle. It reads a per-activity manifest flag in onCreate, registers with the SDK
 * bus in onResume and unregisters in onDestroy. It enters lock task in onResume and leaves it in
 * onPause when the device is locked, in onDestroy, and when a FlagHolder event arrives. Settings
 * events are passed to the overridable onSettingsUpdated.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.event.FlagHolder
import com.fenvelia.mobilock.nuovo.sdk.internal.event.SyncSettingsHolder
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.BusHelper
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceAdminUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ApiLevel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class NUBaseActivity : AppCompatActivity() {

    private var startLockTaskOnResume: Boolean = false

    val isRotationEnabled: Boolean
        get() = DeviceUtils.isTablet(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only tablets drop the manifest orientation and let the system choose; other devices keep
        // whatever orientation is declared.
        if (isRotationEnabled) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        try {
            // The metadata is read from this activity's own manifest entry, so each subclass can
            // opt in separately.
            val launcherInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
            // Lock task on resume is on for any metadata value other than "0" or false (the value
            // may be a string, a number or a boolean). A missing key, or no metadata, means off.
            startLockTaskOnResume = launcherInfo.metaData?.get("lock_task_on_resume")?.toString().let { it != null && it != "0" && it != "false" }
        } catch (e: PackageManager.NameNotFoundException) {
            // If the lookup fails, startLockTaskOnResume stays false and the activity never enters
            // lock task on resume.
            e.printStackTrace()
        }

        BusHelper.unregisterAll()
    }

    override fun onDestroy() {
        try {
            // Exceptions here are swallowed so that super.onDestroy always runs.
            if ((Nuovo.instance() as NuovoInternal).bus().isRegistered(this)) {

                (Nuovo.instance() as NuovoInternal).bus().unregister(this)
            }
            // Stopping lock task needs API 21 and an active device admin; otherwise the call is
            // skipped.
            if (ApiLevel.isAtLeastLollipop()) {
                if (DeviceAdminUtils.Companion.isAdminActive()) {
                    stopLockTask()
                }
            }
        } catch (e: Exception) {
            //Do nothing
        }

        super.onDestroy()
    }

    /**
     * Called on the main thread. Stops the lock task mode and finishes the activity.
     *
     * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    internal fun onEventMainThread(event: FlagHolder?) {
        // Both events are registered as sticky, and the activity registers in onResume. A
        // FlagHolder posted before this activity resumed is therefore delivered on registration
        // and finishes the activity at once. The activity finishes even without an active admin;
        // only the lock task stop depends on it.
        try {
            if (ApiLevel.isAtLeastLollipop()) {
                if (DeviceAdminUtils.Companion.isAdminActive()) {
                    stopLockTask()
                }
            }
            finish()
        } catch (e: Exception) {
            //Do nothing
        }

    }

    /**
     * Called on the main thread. Passes the updated settings to [onSettingsUpdated].
     *
     * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    internal fun onEventMainThread(event: SyncSettingsHolder) {
        try {
            // Any exception thrown by a subclass's onSettingsUpdated is swallowed here.
            onSettingsUpdated(event.syncSettings)
        } catch (e: Exception) {
            //Do nothing
        }
    }

    @SuppressLint("NewApi")
    override fun onPause() {
        super.onPause()

        // Stop the lock task mode when the device is locked.
        if (ApiLevel.isAtLeastLollipop()) {
            // Lock task is released while the device is locked; onResume starts it again only once
            // the device is unlocked.
            if (DeviceAdminUtils.Companion.isAdminActive() && DeviceUtils.isDeviceLocked) {
                stopLockTask()
            }
        }
    }

    @SuppressLint("NewApi")
    override fun onResume() {
        super.onResume()
        try {
            // Registering here rather than in onCreate means bus events, including sticky ones,
            // reach the activity only once it is resumed.
            if (!(Nuovo.instance() as NuovoInternal).bus().isRegistered(this)) {

                (Nuovo.instance() as NuovoInternal).bus().register(this)
            }

            if (startLockTaskOnResume) {
                if (DeviceAdminUtils.Companion.isAdminActive()
                    && !DeviceUtils.isDeviceLocked
                    && !NUBaseActivity.isLockTaskActive()) {

                    AppLog.error("Starting the activity in Lock Task State")
                    startLockTask()
                }
            }
        } catch (e: Exception) {
            AppLog.error("Exception while starting Lock task %s", e)
        }
    }

    /**
     * Subclasses may override this method to get the settings updates callback.
     *
     * @param settings
     */
    internal open fun onSettingsUpdated(settings: SyncSettings?) {
        AppLog.error("Default implementation for Settings Updated")
    }

    companion object {
        /**
         * From API 23 only the fully locked state counts, so a pinned screen returns false. On API
         * 21 and 22 the boolean isInLockTaskMode is used, and below API 21 the result is always
         * false. A null service throws at the !! check.
         */
        fun isLockTaskActive(): Boolean {
            val mgr = DeviceUtils.getSystemService<ActivityManager>(Context.ACTIVITY_SERVICE)
            if (ApiLevel.isAtLeastMarshmallow()) {
                if (mgr!!.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_LOCKED) {
                    return true
                }
            } else if (ApiLevel.isAtLeastLollipop()) {
                return mgr!!.isInLockTaskMode
            }
            return false
        }
    }
}
