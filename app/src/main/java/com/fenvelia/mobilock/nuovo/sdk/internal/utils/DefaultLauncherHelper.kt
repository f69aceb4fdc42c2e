package com.fenvelia.mobilock.nuovo.sdk.internal.utils

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.text.TextUtils
import android.view.KeyEvent
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.DialogEventBridge
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.event.FlagHolder
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities.NuovoLauncher

object DefaultLauncherHelper {

    fun findOtherLauncher(): ResolveInfo? {
        val packageManager = Nuovo.instance().context().packageManager
        var info: ResolveInfo? = null
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        try {
            val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // The first home app that is not this app's own.
            info = list?.firstOrNull { !TextUtils.equals(it.activityInfo.packageName, Nuovo.instance().context().packageName) }
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }

        return info
    }

    fun getOtherLauncherPackages(): List<String> {
        val packageManager = Nuovo.instance().context().packageManager
        val packages: MutableList<String> = ArrayList()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        try {
            val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // Every home app that is not this app's own.
            list?.filter { !TextUtils.equals(it.activityInfo.packageName, Nuovo.instance().context().packageName) }
                ?.forEach { packages.add(it.activityInfo.packageName) }
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }

        return packages
    }

    fun isDefaultLauncher(): Boolean {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        var defaultLauncher = false
        try {
            val res = Nuovo.instance().context().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // contains, not equals: any package whose name contains this app's package name
            // counts. A null resolve throws at !!, which yields false.
            if (res!!.activityInfo.packageName.contains(Nuovo.instance().context().packageName)) {
                defaultLauncher = true
            }
            return defaultLauncher
        } catch (e: Exception) {
            AppLog.error(e, "Default launcher check failed")
            return false
        }
    }

    fun startDefaultLauncher() {
        try {
            AppLog.debug("=== LCE: startDefaultLauncher ===")
            val resolveInfo = findOtherLauncher()
            val launcher = Intent(Intent.ACTION_MAIN)
            launcher.addCategory(Intent.CATEGORY_LAUNCHER)
            // When findOtherLauncher returns null, the !! throws and the exception is swallowed,
            // so no launcher starts.
            launcher.component = ComponentName(resolveInfo!!.activityInfo.packageName, resolveInfo!!.activityInfo.name)
            launcher.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            Nuovo.instance().context().startActivity(launcher)
        } catch (e: Exception) {
        }
    }

    fun getDefaultLauncherPackage(context: Context?): String? {
        val packageManager = context!!.packageManager
        var defaultPackage: String? = null
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        try {
            val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // Unlike findOtherLauncher, this may return this app's own package.
            if (list != null && list.size > 0) {
                val packageName = list[0].activityInfo.packageName
                defaultPackage = packageName
            }
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }

        return defaultPackage
    }

    fun disableLauncherActivity(context: Context?) {
        val packageManager = context!!.packageManager
        try {
            // DONT_KILL_APP keeps the process running while the component state changes.
            packageManager.setComponentEnabledSetting(ComponentName(context, NuovoLauncher::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        } catch (e: Exception) {
        }
    }

    fun enableLauncherActivity(context: Context?) {
        val packageManager = context!!.packageManager
        val defaultLauncher = getDefaultLauncherPackage(context)
        val lComp = ComponentName(context, NuovoLauncher::class.java)
        val currentEnabledState = packageManager.getComponentEnabledSetting(lComp)
        // Enabling happens only when the component is not already ENABLED. A component in the
        // default state is also set to ENABLED explicitly.
        if (!TextUtils.isEmpty(defaultLauncher) || currentEnabledState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            if (currentEnabledState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                try {
                    packageManager.setComponentEnabledSetting(lComp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                } catch (e: Exception) {
                }

            }
        }
    }

    @SuppressLint("WrongConstant")
    fun toggleLauncherState(state: Int) {
        // 0 hands control to the other home app and 1 starts the Nuovo launcher. Any other value
        // does nothing.
        when (state) {
            SyncSettings.UNLOCK_DEVICE -> try {
                AppLog.debug("Exit from Default Launcher")
                (Nuovo.instance() as NuovoInternal).bus().post(FlagHolder(true))
                startDefaultLauncher()
                DialogEventBridge.postUnlockedEvent()
            } catch (e: Exception) {
                AppLog.debug("Exception while toggling state %s", e)
            }

            SyncSettings.LOCK_DEVICE -> {
                try {
                    AppLog.debug("Starting Nuovo Launcher Activity")
                    val lIntent = Intent(Nuovo.instance().context(), NuovoLauncher::class.java)
                    lIntent.putExtra("lock_device", true)
                    lIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    Nuovo.instance().context().startActivity(lIntent)
                } catch (e: Exception) {
                    AppLog.debug("Exception while toggling state %s", e)
                    // If the launcher activity cannot start, the key injection below is skipped.
                    return
                }

                try {
                    // Injection happens only on Q and later and only when not device owner. Back
                    // is injected before home.
                    if (ApiLevel.isAtLeastQ()) {
                        /* Inject back and home key events when Nuovo is the default launcher */
                        if (!DeviceAdminUtils.Companion.isDeviceOwner() && isDefaultLauncher()) {
                            AppLog.debug("Going to inject home key event")
                            ComplianceManager.injectKeyEvent(KeyEvent.KEYCODE_BACK)
                            ComplianceManager.injectKeyEvent(KeyEvent.KEYCODE_HOME)
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }
}
