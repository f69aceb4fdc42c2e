/*
 * Enforces the SDK's device policies: it locks or unlocks the device, sets a launcher and lock
 * task packages, suspends packages, and applies or releases restrictions. The singleton holds two
 * restriction providers. One is backed by device owner rights. The other is built only on Samsung
 * devices with an inactive device admin, and is backed by the platform licence. canUseDo,
 * canUsePlatformProvider and provider choose between the two. Settings go from applySettings
 * (checkCompliance calls it on an io thread) into lockDevice or unlockDevice. These store the
 * nu_is_locked flag, then rewrite every shared policy template and pass each one to applyPolicy.
 * reset undoes this step by step before giving up device owner and admin rights.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.policy

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.UserManager
import android.text.TextUtils
import com.fenvelia.mobilock.nuovo.sdk.EnrollmentMode
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.SDK_TYPE
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.NuovoPingAlarm
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoEnterpriseLicenseResponse
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.PolicyTemplate.Policy
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.PolicyTemplate.POLICY_CONST
import com.fenvelia.mobilock.nuovo.sdk.internal.managers.NuovoCallStateHelper
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities.NuovoHomeScreen
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities.NuovoLauncher
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ApiLevel
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ConnectionManager
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DefaultLauncherHelper
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceAdminUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.ELMGetLicenseKey
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.UpdateLockStateWorker
import app.scheduler.LockScheduleManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * As a Kotlin object its fields are built once, on first access. The context, policy manager and
 * both provider references therefore stay fixed for the process, and a provider's usability shows
 * only through its isPlatformActive checks.
 */
internal object ComplianceManager {

    /**
     * changeSuspendState suspends or resumes these packages on lock and unlock. It skips any
     * package that DefaultLauncherHelper.getOtherLauncherPackages also lists.
     */
    val PACKAGES_TO_SUSPEND = arrayOf("com.android.settings",
            "com.android.vending",
            "com.google.android.googlequicksearchbox",
            "com.android.systemui")

    /**
     * grantSelfPermissionOnSameThread grants these to this app's own package, one provider call
     * per entry, in this order.
     */
    val PERMISSIONS_FOR_NUOVO = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.CALL_PHONE)

    /**
     * May be null. Each use site dereferences it with !! inside a try, so a missing manager ends
     * that step through the catch.
     */
    private val mDevicePolicyManager: DevicePolicyManager? = DeviceUtils.getDevicePolicyManager()
    private val mContext: Context? = Nuovo.instance().context()

    // Device owner based provider
    private val mDeviceOwnerProvider: RestrictionProvider? = DeviceOwnerRestrictionProvider(Nuovo.instance().context()).apply {
        // Runs once, right after construction, so the provider is set up before any other member
        // reads it.
        initialize()
    }

    // Platform provider, set only on Samsung devices when the device admin is not active
    // and the platform is active
    private val mPlatformProvider: RestrictionProvider?

    init {
        // The platform provider is considered only on Samsung hardware and only while the device
        // admin is inactive. In every other case the field stays null and each platform branch
        // below falls through.
        if (DeviceUtils.isSamsungDevice() && !DeviceAdminUtils.Companion.isAdminActive()) {
            val licenseStatus = LicenseStatus(Nuovo.instance().context())
            // A LicenseStatus that reports the platform inactive is dropped, so later code sees
            // null rather than an inactive provider.
            if (licenseStatus.isPlatformActive) {
                licenseStatus.initPlatform()
                mPlatformProvider = licenseStatus

                AppLog.log("SDK Name %s & SDK Version %s",
                        licenseStatus.licenseKey,
                        licenseStatus.version)
            } else {
                mPlatformProvider = null
            }
        } else {
            mPlatformProvider = null
        }
    }


    internal val sdkType: SDK_TYPE
        get() = SDK_TYPE.FULL

    /** Set while a call placed through Nuovo.dialPhone is going on. */
    var callInProgress = false

    /** True while a settings sync runs, from onSyncStarted to onSyncFinished. */
    var syncInProgress = false

    fun onSyncStarted() {
        syncInProgress = true
    }

    fun onSyncFinished() {
        syncInProgress = false
    }

    /** This app can enforce policies: it is device owner, or the platform is active. */
    val isProvisioned: Boolean
        get() = canUseDo() || canUsePlatformProvider()

    /** The provider the device's properties (its serial number) are read from. */
    fun getDeviceProperties(): RestrictionProvider? = provider

    /**
     * Locks or unlocks the device as the settings say. A change of state brings up or leaves the
     * lock screen (the host's listener hears onDeviceLocked / onDeviceUnLocked) and is reported to
     * the server.
     */
    fun applySettings(settings: SyncSettings) {
        // Reads the previous lock flag before lockDevice or unlockDevice overwrite it, because the
        // comparison below needs the old value.
        val wasLocked = NuovoPreferences.getBoolean("nu_is_locked")
        if (settings.isLocked()) lockDevice(settings) else unlockDevice(settings)
        // Launcher toggling and the server report happen only on a change. Stored false with
        // locked settings toggles the launcher to 1 and schedules the report. Stored true with
        // locked settings skips both, though the policies above are applied again either way.
        if (wasLocked != settings.isLocked()) {
            DefaultLauncherHelper.toggleLauncherState(if (settings.isLocked()) 1 else 0)
            UpdateLockStateWorker.scheduleWithReason(settings.currentDeviceState(), settings.reason)
        }
    }

    /** The providers as PolicyApplyTask reads them: the device owner one, and the platform one. */
    @JvmStatic
    fun getKnoxInfo(owner: ComplianceManager): RestrictionProvider? = owner.mDeviceOwnerProvider

    @JvmStatic
    fun getDefaultDeviceInfo(owner: ComplianceManager): RestrictionProvider? = owner.mPlatformProvider

    /** The platform provider, whose licence the Knox broadcasts tell of. */
    fun knoxLicenseInfo(): RestrictionProvider? = mPlatformProvider

    /**
     * Same as activateLicense. A null response still calls the platform provider, with a null key,
     * and without a platform provider nothing happens.
     */
    fun handleLicenseResponse(response: NuovoEnterpriseLicenseResponse?) = activateLicense(response)

    /** The device admin was deactivated: no policy holds any longer, so the device no longer counts as locked. */
    fun onAdminRemoved() {
        // Only the stored flag changes here. The launcher, lock task packages and policy templates
        // are left as they are.
        NuovoPreferences.putValue("nu_is_locked", false)
    }

    /** Applies the stored settings again, read on an io thread (receivers call this on the main one). */
    fun checkCompliance() {
        // Deferred to an io thread. When no settings are stored nothing is applied. subscribe()
        // has no error handler, so a failure goes to RxJava's global error handler.
        Single.fromCallable {
            SyncSettings.getSettingsOnCallingThread()?.let { applySettings(it) }
            true
        }
                .subscribeOn(Schedulers.io())
                .ignoreElement()
                .subscribe()
    }

    /**
     * Inline enrolment can start now: the device is supported and the provider that would enrol it
     * is usable (this app is device owner, or the platform is active).
     */
    fun canEnrollNow(): Boolean {
        // A null enrollmentMode is not equal to NOT_SUPPORTED, so a null mode does not block
        // enrolment by itself.
        return enrollmentMode != EnrollmentMode.NOT_SUPPORTED && (canUseDo() || canUsePlatformProvider())
    }

    /**
     * Acts only on Nougat and later with device owner rights, and otherwise changes nothing. An
     * empty launcher list means every listed package is suspended or resumed. A package in that
     * list is skipped, e.g. if com.android.settings appears there it keeps its current state.
     */
    private fun changeSuspendState(suspended: Boolean) {
        val activeLauncherPackages = DefaultLauncherHelper.getOtherLauncherPackages()

        if (ApiLevel.isAtLeastNougat() && canUseDo()) {
            for (pkg in PACKAGES_TO_SUSPEND) {
                if (activeLauncherPackages.size <= 0 || !activeLauncherPackages.contains(pkg)) {
                    mDeviceOwnerProvider!!.setPackageSuspended(pkg, suspended)
                }
            }
        }
    }

    // Enables or disables the home screen activity
    private fun handleActivityState(isLocked: Boolean) {
        // The home screen component is enabled exactly while locked. reset passes false to disable
        // it.
        if (isLocked) {
            DeviceUtils.setComponentEnabled(mContext!!, true, NuovoHomeScreen::class.java)
        } else {
            DeviceUtils.setComponentEnabled(mContext!!, false, NuovoHomeScreen::class.java)
        }
    }

    // IMP: Exceptions should subscribed downstream and handle where required.
    fun grantSelfPermissionAsSingle(): Single<Any> {
        // Nothing runs until subscribed, and exceptions from the grant reach the subscriber's
        // error path instead of being caught here.
        return Single.fromCallable<Any> {
            AppLog.log("grantSelfPermissionOnSameThread called")

            grantSelfPermissionOnSameThread()

            true
        }
    }

    /**
     * Runs on the caller's thread. Device owner wins whenever it is usable. Otherwise the platform
     * provider grants only after its licence is activated, and with neither the loop makes no
     * call.
     */
    fun grantSelfPermissionOnSameThread() {
        val context = mContext

        val packageName = context!!.packageName
        // An empty package name ends the grant before any provider call.
        if (TextUtils.isEmpty(packageName)) {
            return
        }

        for (permission in PERMISSIONS_FOR_NUOVO) {
            // Checked again for each permission, so which provider grants can differ between
            // entries if its state changes mid-loop.
            if (canUseDo()) {
                mDeviceOwnerProvider!!.grantPermission(packageName, permission)
            } else if (mPlatformProvider != null && mPlatformProvider.isLicenseActivated) {
                mPlatformProvider.grantPermission(packageName, permission)
            }
        }
    }

    /**
     * Grants Nuovo's permissions to itself on a background thread.
     */
    @SuppressLint("NewApi", "WrongConstant")
    fun grantSelfPermissions() {
        // Failures before scheduling, such as a null context, are logged and swallowed. Errors
        // inside the Completable reach a subscribe() that has no error handler.
        try {
            val context = mContext
            val packageName = context!!.packageName

            Completable.fromCallable(PolicyApplyTask(this, packageName))
                    .subscribeOn(Schedulers.io())
                    .subscribe()

        } catch (e: Exception) {
            AppLog.log("Exception in Initializing, %s", e)
            return
        }
    }

    /**
     * When de-registering, the SDK makes the app relinquish all the special powers, etc.
     */
    fun reset(): Observable<Boolean>? {
        try {
            // The lock flag is cleared at once, synchronously. Every other step runs only when the
            // returned Observable is subscribed.
            NuovoPreferences.putValue("nu_is_locked", false)

            // Steps run in order: launcher, home screen, lock task, suspension, policies, time
            // settings, then device owner removal. Removal comes last so the earlier calls still
            // run while canUseDo can report true.
            return Observable.fromCallable {
                try {
                    clearPreferredLauncher(mContext)

                    handleActivityState(false)

                    // Release the lock task packages
                    prepareLockTask(false, null)

                    changeSuspendState(false)

                    // Templates are shared mutable objects, rewritten to their released state
                    // before each applyPolicy. ENABLE_FRP gets an empty bundle: handleFRPState
                    // finds no frp_id array, so it clears the ids and enables FRP again. Any flag
                    // not named, including ALLOW_ADMIN_TOGGLE, becomes true.
                    for (policy in PolicyTemplate.INSTANCE.getALL_POLICY_TEMPLATE().values) {
                        when (policy.flag) {
                            POLICY_CONST.ENABLE_ADVANCE_FRP -> policy.enabled = false
                            POLICY_CONST.ENABLE_FRP -> policy.extras = Bundle()
                            POLICY_CONST.BLOCK_PACKAGE_UNINSTALLATION -> {
                                val bundle1 = Bundle()
                                bundle1.putBoolean("key_block_pkg_uninstall", false)
                                policy.extras = bundle1
                            }
                            POLICY_CONST.ENABLE_ACCOUNT_CREATION -> policy.enabled = false
                            else -> policy.enabled = true
                        }
                        applyPolicy(policy)
                    }

                    enableVPN()

                    setAutoTimeAndTimeZoneAndDisableEditing(false)

                    clearDeviceOwner()
                } catch (e: Exception) {
                    // A failure stops the remaining steps and is logged, and the Observable still
                    // emits true.
                    AppLog.log("Exception while resetting %s", e)
                }

                true
            }
        } catch (e: Exception) {
            AppLog.log("Exception while resetting device")
        }

        // Reached only when building the Observable itself throws.
        return null
    }

    val isProviderActive: Boolean
        get()
        {
            // Reads isPlatformActive of whichever provider is chosen. A null provider or any
            // exception gives false.
            var active = false
            try {
                active = provider!!.isPlatformActive
            }
            catch (e1: Exception){
            }
            return active
        }


    fun updateFRPSettings() {
        // Update any FRP Policy changes
        Single.fromCallable {
            // Acts only with device owner rights. It then calls the device owner provider
            // directly, which canUseDo has just confirmed. Any exception, including a missing
            // database, is swallowed.
            if (canUseDo()) try {
                val database = (Nuovo.instance() as NuovoInternal).database()!!

                val syncSettings = database.settingsDao().observeSettings().blockingGet()
                AppLog.log("Updating FRP Settings")
                // An empty id array still reaches handleFRPState, which then clears the ids and
                // enables FRP instead of setting ids.
                if (syncSettings?.fRPIds != null) {
                    val frpPolicy = PolicyTemplate.Policy(POLICY_CONST.ENABLE_FRP, true)
                    val removalBundle = Bundle()
                    removalBundle.putStringArray("frp_id", syncSettings.fRPIds)
                    frpPolicy.extras = removalBundle

                    handleFRPState(frpPolicy, mDeviceOwnerProvider)
                }
            } catch (e: Exception) {
            }

            true
        }
                .subscribeOn(Schedulers.io())
                .ignoreElement()
                .subscribe()
    }

    /**
     * Sets automatic time and time zone through the current provider.
     *
     * @param disable passed on to the provider
     */
    fun setAutoTimeAndTimeZoneAndDisableEditing(disable: Boolean) {
        try {
            // A null provider skips the call. Anything thrown by the provider is ignored, so
            // callers cannot tell whether the setting took effect.
            provider?.setAutoTimeAndTimeZone(disable)
        } catch (ignore: Throwable) {
            // Not supported (SDK_INT? OEM?)
        }

    }

    fun canUseDo(): Boolean {
        // The provider object is always built, so in practice the result rests on its
        // isPlatformActive report.
        return mDeviceOwnerProvider != null && mDeviceOwnerProvider.isPlatformActive
    }

    fun canUsePlatformProvider(): Boolean {
        // False whenever init left the platform provider null.
        return mPlatformProvider?.isPlatformActive ?: false
    }

    /**
     * Force to allow / disallow outgoing calls while locked in device owner mode
     */
    fun allowOutgoingCallAsPerSyncSettings() {
        Single.fromCallable {
            // Reapplies the outgoing call setting only with device owner rights and only when the
            // stored settings say locked. blockingGet is used because this already runs on an io
            // thread.
            if (canUseDo()) {
                try {
                    val database = (Nuovo.instance() as NuovoInternal).database()!!
                    val syncSettings = database.settingsDao().observeSettings().blockingGet()
                    if (syncSettings != null && syncSettings.isLocked()) {
                        setAllowOutgoingPhoneCalls(syncSettings.allowOutgoingCalls())
                    }
                } catch (e: Exception) {

                }

            }
            true
        }
                .subscribeOn(Schedulers.io())
                .ignoreElement()
                .subscribe()
    }

    /**
     * Allow/Disallow outgoing phone calls.
     *
     * @param allow, true to allow outgoing calls.
     */
    @SuppressLint("NewApi")
    fun setAllowOutgoingPhoneCalls(allow: Boolean) {
        try {
            // Goes through provider, so device owner is used when usable, otherwise the platform
            // provider or the fallback.
            provider?.setAllowOutgoingPhoneCalls(allow)
        } catch (ignore: Throwable) {
            // Not supported (SDK_INT? OEM?)
        }

    }

    fun scheduleRequiredAlarms(reboot: Boolean) {
        // Reschedules lock alarms from the stored local lock date first, then requests an
        // immediate ping and passes the reboot flag on.
        LockScheduleManager.rescheduleFromLocalLockDate()

        NuovoPingAlarm.scheduleImmediatePing(reboot)
    }

    fun clearDeviceOwner() {
        // Device owner is cleared first and the admin removed second, each in its own try, so a
        // failure of the first does not stop the second.
        if (ApiLevel.isAtLeastLollipop()) {
            try {
                mDevicePolicyManager!!.clearDeviceOwnerApp(mContext!!.packageName)
            } catch (ignore: Exception) {
            }

        }

        try {
            mDevicePolicyManager!!.removeActiveAdmin(DeviceAdminUtils.Companion.getAdminComponent())
        } catch (ignore: Exception) {
        }

    }

    fun disableVPN() {
        // Acts only on Nougat and later, with device owner rights, and only while a VPN connection
        // is seen. A null package in setAlwaysOnVpnPackage clears any always-on VPN package, and
        // errors are ignored.
        if (ApiLevel.isAtLeastNougat()) {
            if (canUseDo()) {
                try {
                    val isConnectedOverVPN = ConnectionManager.isConnectedOverVPN()
                    if (isConnectedOverVPN) {
                        mDevicePolicyManager!!.setAlwaysOnVpnPackage(DeviceAdminUtils.Companion.getAdminComponent(),
                                null,
                                false)
                    }
                } catch (ignore: Exception) {
                }

            }
        }
    }

    fun enableVPN() {
        // Nothing to do on enables
    }

    val enrollmentMode: EnrollmentMode?
        get()
        {
            // Prefers device owner when usable. Next comes the platform provider, even an inactive
            // one, and last the device owner provider's mode anyway.
            return if (canUseDo()) {
                mDeviceOwnerProvider!!.enrollmentMode
            } else if (mPlatformProvider != null) {
                mPlatformProvider.enrollmentMode
            } else {
                mDeviceOwnerProvider!!.enrollmentMode
            }
        }




    /**
     * The device owner provider when it can be used, otherwise the platform provider
     * if present, else the device owner provider.
     */
    val provider: RestrictionProvider?
        get()
        {
            // On a Samsung device with an inactive admin and an active platform licence, canUseDo
            // is false and the platform provider is returned. Elsewhere the platform field is null
            // and the device owner provider is returned even when unusable.
            return if (canUseDo()) {
                mDeviceOwnerProvider
            } else mPlatformProvider ?: mDeviceOwnerProvider
        }


    fun applyPolicies(policiesToApply: Collection<Policy>, enable: Boolean) {
        // Writes enabled into each given template before applying it, so the shared objects keep
        // the new value for later passes.
        for (policy in policiesToApply) {
            policy.enabled = enable
            applyPolicy(policy)
        }
    }

    /**
     * Method sets the appropriate restrictions
     */
    fun applyPolicy(policy: Policy) {
        try {
            // Resolved once per policy, so every call below goes to the same provider.
            val provider = provider
            // Called before each policy, whatever its flag.
            provider?.setBackUpServices(true)

            // Two separate when blocks, each in its own try, so a provider failure in the first
            // does not skip the second. A flag matched in neither still gets the VPN restriction
            // below.
            try {
                when (policy.flag) {
                    POLICY_CONST.ENABLE_SAFE_MODE -> provider?.setSafeModeEnabled(policy.enabled)
                    POLICY_CONST.ENABLE_USB_DEBUGGING -> provider?.setUsbDebuggableEnabled(policy.enabled)
                    POLICY_CONST.ENABLE_USB_STORAGE -> provider?.setUsbStorageAccessEnabled(policy.enabled)
                    POLICY_CONST.ENABLE_FACTORY_RESET -> {
                        provider?.setFactoryResetEnabled(policy.enabled)

                        // Guest mode follows the factory reset policy
                        provider?.setGuestModeEnabled(policy.enabled)
                    }
                    POLICY_CONST.ENABLE_STATUS_BAR -> provider?.setMtpAccessEnabled(policy.enabled)
                    // Skip while a call is in progress
                    POLICY_CONST.ALLOW_OUTGOING_CALLS -> if (!NuovoCallStateHelper.INSTANCE.isCallInProgress) {
                        provider?.setAllowOutgoingPhoneCalls(policy.enabled)
                    }
                    POLICY_CONST.ALLOW_RX_TX_SMS -> provider?.setMessagingAppEnabled(policy.enabled)
                    POLICY_CONST.ENABLE_ADD_USER -> provider?.logAndSetAllowAddUser(policy.enabled)
                    else -> {
                    }
                }
            } catch (ignore: Exception) {
            }

            try {
                when (policy.flag) {
                    // User restrictions are set to the inverse of the flag, e.g. enabled false
                    // sets DISALLOW_FUN to true.
                    POLICY_CONST.ENABLE_FUN -> provider?.applyUserRestriction(UserManager.DISALLOW_FUN, !policy.enabled)
                    POLICY_CONST.ENABLE_SYSTEM_ERROR_DIALOGS -> provider?.applyUserRestriction(UserManager.DISALLOW_SYSTEM_ERROR_DIALOGS, !policy.enabled)
                    POLICY_CONST.ENABLE_SYSTEM_WINDOWS -> provider?.applyUserRestriction(UserManager.DISALLOW_CREATE_WINDOWS, !policy.enabled)

                    POLICY_CONST.ENABLE_FRP -> handleFRPState(policy, provider)
                    POLICY_CONST.ENABLE_ACCOUNT_CREATION -> {
                        provider?.setPackageHidden("com.google.work", policy.enabled)
                    }
                    POLICY_CONST.ENABLE_KEYGUARD -> {
                        // Reverse logic is used
                        val flags = Int.MAX_VALUE
                        provider?.setKeyguardRestriction(flags, !policy.enabled)
                    }
                    POLICY_CONST.ALLOW_RECENT_KEY -> {
                        provider?.setRecentsKeyEnabled(policy.enabled)
                    }

                    POLICY_CONST.BLOCK_PACKAGE_UNINSTALLATION -> handlePackageUninstallBlocking(policy, provider)
                    POLICY_CONST.ALLOW_ADMIN_TOGGLE -> {
                        // lockDevice and unlockDevice both leave this flag false, which unlocks
                        // the admin. reset leaves it true, which locks it.
                        if (policy.enabled) {
                            provider?.lockDeviceAdmin()
                        } else {
                            provider?.unlockDeviceAdmin()
                        }
                    }
                    POLICY_CONST.ALLOW_GOOGLE_ASSISTANT -> {
                        // Only when device owner is not usable. The two packages are disabled when
                        // the policy is off and enabled when it is on.
                        if (!canUseDo()) {
                            provider?.setPackageDisabled("com.google.android.googlequicksearchbox",
                                    !policy.enabled)
                            provider?.setPackageDisabled("com.sec.android.app.sbrowser",
                                    !policy.enabled)
                        }
                    }
                    POLICY_CONST.ENABLE_ADVANCE_FRP -> {
                        provider?.setAdvancedFrpEnabled(policy.enabled)
                    }
                    else -> {
                    }
                }
            } catch (ignore: Exception) {
            }

            // Always disallow VPN configuration
            provider?.applyUserRestriction(UserManager.DISALLOW_CONFIG_VPN, true)

        } catch (ignore: Exception) {
        }

    }

    /**
     * A missing bundle releases the block, and a bundle without the key also gives false. In both
     * branches the list holds only this app's package. lockDevice and unlockDevice both pass
     * key_block_pkg_uninstall true, and reset passes false.
     */
    private fun handlePackageUninstallBlocking(policy: Policy, provider: RestrictionProvider?) {
        try {
            val bundle = policy.extras
            var blockUninstall = false
            if (bundle != null) {
                blockUninstall = bundle.getBoolean("key_block_pkg_uninstall", false)

                val packageNames:MutableList<String> = ArrayList()
                packageNames.add(mContext!!.packageName)

                provider?.blockPackageUninstall(blockUninstall, packageNames)
            } else {
                AppLog.log("bundle is null release block policy")

                //Always keep Nuovo app unblocked
                val packageNames: MutableList<String> = ArrayList()
                packageNames.add(mContext!!.packageName)
                provider?.blockPackageUninstall(false, packageNames)
            }
        } catch (e: Exception) {
            AppLog.logException(e, "Exception in handlePackageUninstallBlocking")
        }

    }

    fun lockDevice(syncSettings: SyncSettings?) {
        // Order: store the flag, set the launcher and home screen, set lock task packages,
        // suspend, turn off the VPN, then run the policy pass. Any exception ends the remaining
        // steps, is only logged, and leaves the flag already stored as true.
        try {
            AppLog.log("Locking Device")
            NuovoPreferences.putValue("nu_is_locked", true)

            setPreferredLauncher(mContext)

            val isLocked = syncSettings!!.isLocked()

            syncSettings.hideAgent()

            handleActivityState(isLocked)

            //set LockTask Setting
            prepareLockTask(true, syncSettings)

            changeSuspendState(true)

            disableVPN()

            // Lock-time values: USB debugging off, and SMS, calls and advanced FRP taken from the
            // settings. Uninstall blocking is on, and FRP ids are copied when present. Every other
            // flag becomes false, e.g. ENABLE_SAFE_MODE false leads to setSafeModeEnabled(false).
            // With no FRP ids the template keeps whatever extras it held before.
            for (policy in PolicyTemplate.INSTANCE.getALL_POLICY_TEMPLATE().values) {

                when (policy.flag) {
                    POLICY_CONST.ENABLE_USB_DEBUGGING -> policy.enabled = false
                    POLICY_CONST.ALLOW_RX_TX_SMS -> policy.enabled = syncSettings.allowMessagingApp()
                    POLICY_CONST.ALLOW_OUTGOING_CALLS -> policy.enabled = syncSettings.allowOutgoingCalls()
                    POLICY_CONST.ENABLE_ADVANCE_FRP -> policy.enabled = syncSettings.allowAdvancedFRP()
                    POLICY_CONST.BLOCK_PACKAGE_UNINSTALLATION -> {
                        val bundle1 = Bundle()
                        bundle1.putBoolean("key_block_pkg_uninstall", true)
                        policy.extras = bundle1
                    }
                    POLICY_CONST.ENABLE_FRP -> {
                        if (syncSettings.fRPIds != null) {
                            val removalBundle = Bundle()
                            removalBundle.putStringArray("frp_id", syncSettings.fRPIds)
                            policy.extras = removalBundle
                        }
                    }
                    else -> policy.enabled = false
                }

                applyPolicy(policy)
            }

        } catch (e: Exception) {
            AppLog.log("Exception while Locking %s", e)
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setPreferredLauncher(context: Context?): Boolean {
        // Enables the in-app launcher in all cases. Only if this app is not already the default
        // does it become the persistent home, through addPersistentPreferredActivity for device
        // owner or the platform provider's own call when that provider supports it. Returns true
        // whatever happens, and failures are swallowed.
        try {

            NuovoLauncher.setLaunchHome(true)
            DefaultLauncherHelper.enableLauncherActivity(context)

            if (canUseDo()) {
                AppLog.log("Setting Nuovo as Preferred Launcher")

                // Set launcher only if we are not the default launcher already
                if (!DefaultLauncherHelper.isDefaultLauncher()) {
                    val homeActivity = ComponentName(context!!, NuovoLauncher::class.java)
                    // Matches MAIN with the HOME and DEFAULT categories, which is how the system
                    // resolves home screen intents.
                    val filter = IntentFilter(Intent.ACTION_MAIN)
                    filter.addCategory(Intent.CATEGORY_HOME)
                    filter.addCategory(Intent.CATEGORY_DEFAULT)

                    mDevicePolicyManager!!.addPersistentPreferredActivity(DeviceAdminUtils.Companion.getAdminComponent(),
                            filter,
                            homeActivity)
                } else {
                    AppLog.log("Not setting the launcher as we are already the default launcher")
                }
            } else if (canUsePlatformProvider()) {
                mPlatformProvider!!.let {
                    if (it.supportsPreferredLauncher()) {
                        if (!DefaultLauncherHelper.isDefaultLauncher()) {

                            AppLog.log("Setting Nuovo as Preferred Launcher using platform provider")

                            val uuaLauncher = ComponentName(context!!, NuovoLauncher::class.java)
                            it.setPreferredLauncher(uuaLauncher)
                        } else {
                            AppLog.log("platform provider : Not setting the launcher as we are already the default launcher")
                        }
                    }
                }


            }
        } catch (ignore: Exception) {
        }
        return true
    }

    /**
     * Adds a package to the lock task packages of the device owner.
     */
    @SuppressLint("NewApi")
    fun addPackageToLockTask(packageName: String) {
        // Reads the current list and appends to it, so earlier entries are kept. Without device
        // owner rights the calls fail and the exception is only logged.
        try {
            // add to existing lock task packages
            val mutableList = mDevicePolicyManager!!.getLockTaskPackages(DeviceAdminUtils.Companion.getAdminComponent()).toMutableList()
            mutableList.add(packageName)

            mDevicePolicyManager.setLockTaskPackages(DeviceAdminUtils.Companion.getAdminComponent(),
                    mutableList.toTypedArray())
        } catch (e: Exception) {
            AppLog.logException(e, "Exp while addPackageToLockTask")
        }
    }

    fun prepareLockTask(isManaged: Boolean, syncSettings: SyncSettings?) {
        try {
            // Acts only on Marshmallow and later with device owner rights. isManaged true replaces
            // the lock task list outright, and false clears it through the provider.
            if (ApiLevel.isAtLeastMarshmallow() && canUseDo()) {
                if (isManaged) {
                    // Entries are nullable because the messaging and dialer lookups are typed to
                    // allow null. filterNotNull drops those before the list is handed over.
                    val whiteListedApps = ArrayList<String?>()
                    whiteListedApps.add(mContext!!.packageName)

                    // syncSettings must be non-null when isManaged is true. reset passes null only
                    // together with false.
                    if (syncSettings!!.allowMessagingApp()) {
                        val messagingApp = DeviceUtils.getMessagingAppPackage(mContext)
                        whiteListedApps.add(messagingApp)
                    }

                    // default Dialer
                    whiteListedApps.add(DeviceUtils.getDefaultDialerPackage(mContext))
                    // some more specific dialers
                    whiteListedApps.add("com.android.phone")
                    whiteListedApps.add("com.motorola.android.providers.userpreferredsim")

                    whiteListedApps.add("com.android.incallui")
                    whiteListedApps.add("com.asus.asusincallui")
                    whiteListedApps.add("android.process.acore")
                    whiteListedApps.add("com.samsung.android.incallui")
                    whiteListedApps.add("com.android.server.telecom")

                    whiteListedApps.add("com.android.server.telecom")

                    if (DeviceUtils.isSamsungDevice()) {
                        whiteListedApps.add("com.samsung.android.incallui")
                        whiteListedApps.add("com.samsung.android.contacts")
                    }

                    whiteListedApps.add("com.android.stk")

                    mDevicePolicyManager!!.setLockTaskPackages(DeviceAdminUtils.Companion.getAdminComponent(),
                            whiteListedApps.filterNotNull().toTypedArray())

                    // On Pie and later, LOCK_TASK_FEATURE_NONE turns off every optional lock task
                    // UI feature while the device is pinned.
                    if (ApiLevel.isAtLeastP()) {
                        mDevicePolicyManager.setLockTaskFeatures(DeviceAdminUtils.Companion.getAdminComponent(),
                                DevicePolicyManager.LOCK_TASK_FEATURE_NONE)
                    }
                } else {
                    // for unlocked mode, clear the lock task packages
                    mDeviceOwnerProvider!!.clearLockTaskPackages()
                }
            }
        } catch (ignore: Exception) {
        }

    }

    fun unlockDevice(syncSettings: SyncSettings?) {
        // Lifts suspension and releases the launcher before the policy pass. Safe mode, USB
        // debugging, factory reset and advanced FRP come from the settings, the admin toggle is
        // false, and uninstall blocking stays on. Every other flag becomes true. Exceptions end
        // the rest and are only logged.
        try {
            AppLog.log("Unlocking Device")
            NuovoPreferences.putValue("nu_is_locked", false)

            changeSuspendState(false)

            clearPreferredLauncher(mContext)

            // applySettings calls this only when isLocked is false, so the home screen component
            // gets disabled.
            val isLocked = syncSettings!!.isLocked()

            syncSettings.hideAgent()

            handleActivityState(isLocked)

            // enable VPN settings back
            enableVPN()

            for (policy in PolicyTemplate.INSTANCE.getALL_POLICY_TEMPLATE().values) {
                when (policy.flag) {
                    POLICY_CONST.ENABLE_SAFE_MODE -> policy.enabled = syncSettings.allowSafeMode()
                    POLICY_CONST.ENABLE_USB_DEBUGGING -> policy.enabled = syncSettings.allowUSBDebugging()
                    POLICY_CONST.ENABLE_FACTORY_RESET -> policy.enabled = syncSettings.allowFactoryReset()
                    POLICY_CONST.ENABLE_ADVANCE_FRP -> policy.enabled = syncSettings.allowAdvancedFRP()
                    POLICY_CONST.ENABLE_FRP -> {
                        if (syncSettings.fRPIds != null) {
                            val removalBundle = Bundle()
                            removalBundle.putStringArray("frp_id", syncSettings.fRPIds)
                            policy.extras = removalBundle
                        }
                    }
                    POLICY_CONST.ALLOW_ADMIN_TOGGLE -> policy.enabled = false
                    POLICY_CONST.BLOCK_PACKAGE_UNINSTALLATION -> {
                        val bundle1 = Bundle()
                        bundle1.putBoolean("key_block_pkg_uninstall", true)
                        policy.extras = bundle1
                    }
                    else -> policy.enabled = true
                }
                applyPolicy(policy)
            }

        } catch (e: Exception) {
            AppLog.log("Exception while Unlocking %s", e)
        }

    }

    private fun handleFRPState(policy: Policy, providerToUse: RestrictionProvider?) {
        // No extras, or extras with a missing or empty frp_id array, clear the ids and enable FRP.
        // A non-empty array turns FRP off and replaces the ids: [a, b] gives setFrpEnabled(false),
        // then clearFrpIds, then setFrpIds([a, b]).
        try {
            val extras = policy.extras
            if (extras != null) {
                val unlockFrppackageList = extras.getStringArray("frp_id")

                providerToUse?.setFrpEnabled(false)
                if (unlockFrppackageList == null || unlockFrppackageList.isEmpty()) {
                    providerToUse?.clearFrpIds()
                    providerToUse?.setFrpEnabled(true)
                } else {
                    providerToUse?.clearFrpIds()
                    providerToUse?.setFrpIds(unlockFrppackageList)
                }
            } else {
                providerToUse?.clearFrpIds()
                providerToUse?.setFrpEnabled(true)
            }
        } catch (ignore: Exception) {
        }

    }

    /*
     * Clears the preferred launcher.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun clearPreferredLauncher(context: Context?): Boolean {
        // The persistent preference is removed only while this app is the default launcher.
        // Launch-home is turned off and the launcher activity disabled whenever nothing throws
        // before them. Returns true in every case.
        try {
            if (DefaultLauncherHelper.isDefaultLauncher()) {
                if (canUseDo()) {
                    AppLog.log("Removing Preferred Launcher")

                    mDevicePolicyManager!!.clearPackagePersistentPreferredActivities(DeviceAdminUtils.Companion.getAdminComponent(),
                            context!!.packageName)
                } else if (canUsePlatformProvider()) {
                    mPlatformProvider!!.let {
                        if (it.supportsPreferredLauncher()) {
                            AppLog.log("Removing Preferred Launcher using platform provider")

                            val appComp = ComponentName(context!!, NuovoLauncher::class.java)
                            it.clearPreferredLauncher(appComp)
                        }
                    }
                }
            }

            NuovoLauncher.setLaunchHome(false)
            DefaultLauncherHelper.disableLauncherActivity(context)

        } catch (ignore: Exception) {
        }

        return true
    }

    /**
     * Passes the given license key to the platform provider.
     */
    fun activateBackwardCompatibleLicenseKey(enterpriseLicenseKey: String?) {
        // Does nothing without a platform provider.
        mPlatformProvider?.activateBackwardCompatibleLicenseKey(enterpriseLicenseKey)
    }

    /**
     * Activates the enterprise key of the given response on the platform provider.
     */
    fun activateLicense(nuovoEnterpriseLicenseResponse: NuovoEnterpriseLicenseResponse?) {
        mPlatformProvider?.activateLicense(nuovoEnterpriseLicenseResponse?.enterpriseKey)
    }

    /**
     * Records the status an older platform reports for the licence activation: "success" marks
     * the licence activated.
     */
    fun updateKnoxStatus(status: String?) {
        // Any other status, including null, leaves the stored flag as it was. Nothing here sets it
        // back to false.
        if (status == "success") NuovoPreferences.putValue("is_license_activated", true)
    }

    /**
     * Schedules the license key request for the platform provider.
     */
    fun initialize() {
        try {
            // With no platform provider the request is enqueued with a null key.
            ELMGetLicenseKey.enqueueRequest(mPlatformProvider?.licenseKey)
        } catch (e: Exception) {
            AppLog.log("Exception while scheduling NuovoEnterpriseLicenseActivationJob")
        }
    }


    fun injectKeyEvent (keyCode: Int): Unit{
        try {
            // Key injection goes only through the platform provider. Without one nothing happens,
            // and errors are ignored.
            mPlatformProvider?.let {
                it.injectKeyEvent(keyCode)
            }
        }
        catch (ignore:Exception){

        }
    }

    /** Hooks around each ping to the server (PingServerTask); nothing else waits on them. */
    fun onPingStart() {}

    fun onPingEnd() {}

    fun prepare(checkLocked: Boolean): Unit{

    }

}
