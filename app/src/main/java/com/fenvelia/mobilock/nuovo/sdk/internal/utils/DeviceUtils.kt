/*
 * Collects device facts and handles for the SDK: phone and SIM identifiers, serial numbers,
 * manufacturer checks, lock and screen state, default dialer and SMS packages, and the dangerous
 * permissions a package requests. Nearly every system service comes from the generic
 * getSystemService, which reads the context held by Nuovo.instance(), so that instance must exist
 * before these members are used. Identifier readers check READ_PHONE_STATE through PermissionUtils
 * first and turn failures into null or "unknown" rather than throwing. It also toggles components,
 * starts and stops Pushy listening, and wipes SDK data off the calling thread through
 * ResetAppDataTask.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.content.res.Configuration
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.UserManager
import android.provider.Settings
import android.provider.Telephony
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.WindowManager
import androidx.annotation.NonNull
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.NuovoPingAlarm
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import java.util.concurrent.Callable
import me.pushy.sdk.Pushy
import me.pushy.sdk.util.PushyServiceManager

/**
 * Singleton object; every system service lookup goes through the context held
 * by Nuovo.instance().
 */
object DeviceUtils {

    internal val userManager: UserManager?
        get() = getSystemService(Context.USER_SERVICE)

    /**
     * True when the keyguard restricts input or, on Jelly Bean and later, when it reports itself
     * locked; the second check runs only if the first said false.
     */
    internal val isDeviceLocked: Boolean
        get() {
            var isKeyGuard = true
            try {
                val keyguardManager = getSystemService<KeyguardManager>(Context.KEYGUARD_SERVICE)
                // When the keyguard manager is null, the safe call gives null and !! throws, which
                // the catch absorbs, so the result stays true.
                isKeyGuard = keyguardManager?.inKeyguardRestrictedInputMode()!!
                if (!isKeyGuard && ApiLevel.isAtLeastJellyBean()) {
                    isKeyGuard = keyguardManager!!.isKeyguardLocked
                }
            } catch (e: Exception) {
                // on failure the last known state is reported, by default shown
            }
            return isKeyGuard
        }

    /** Brings the policies that follow the stored settings up to date: FRP accounts, outgoing calls. */
    internal fun refresh(context: Context) {
        ComplianceManager.updateFRPSettings()
        ComplianceManager.allowOutgoingCallAsPerSyncSettings()
    }

    /**
     * cls must be non-null: the !! runs outside the try, so a null class throws to the caller
     * instead of being logged.
     */
    internal fun setComponentEnabled(context: Context, status: Boolean, cls: Class<*>?) {
        val componentStatus = if (status)
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        else
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        val component = ComponentName(context, cls!!)
        try {
            // DONT_KILL_APP applies the new state without stopping the app's process.
            context.packageManager.setComponentEnabledSetting(component, componentStatus, PackageManager.DONT_KILL_APP)
        } catch (e: Exception) {
            val message = String.format("Exception while enable = %s for component %s ", status, component.flattenToString())
            AppLog.error(message, e)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    open fun isIgnoringBatteryOptimization(context: Context, packageName: String?): Boolean {
        // Below Marshmallow this always reports false.
        if (!ApiLevel.isAtLeastMarshmallow())
            return false

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(packageName)
    }

    /**
     * Does nothing below Marshmallow; the settings screen is asked about the SDK context's
     * package, not about the passed context's.
     */
    open fun askBatteryOptimizationPermission(context: Context) {
        if (ApiLevel.isAtLeastMarshmallow()) {
            try {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:" + Nuovo.instance().context().packageName)
                // NEW_TASK lets a non-activity context start the settings screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                AppLog.error("EXP while asking battery optimisation", e)
            }

        }
    }

    /**
     * System services are looked up through the SDK's own context, so there is nothing to keep.
     */
    internal fun initialise(context: Context?) {
    }

    /**
     * Lenovo builds carry their serial number and firmware name in their own properties.
     */
    internal fun isSpecialBuild(): Boolean {
        return isLenovoDevice()
    }

    /**
     * Because getSystemProperty falls back to the ComplianceManager serial number, a device
     * without this property still counts as having one when that serial exists.
     */
    internal fun hasRilSerialNumber(): Boolean {
        return !getSystemProperty("ril.serialnumber").equals("unknown", ignoreCase = true)
    }

    /**
     * False both when imei() returns null and when it returns an empty string.
     */
    internal fun hasImei(): Boolean {
        return !TextUtils.isEmpty(imei())
    }

    /**
     * An enrolment the user cancelled is not resumed at the next start.
     */
    internal fun handleEnrollmentStatus() {
        NuovoPreferences.putValue("enrollment_code", "")
    }

    internal fun isLenovoDevice(): Boolean {
        return Build.MANUFACTURER.equals("LENOVO", ignoreCase = true)
    }

    internal fun isLgDevice(): Boolean {
        return Build.MANUFACTURER.equals("LGE", ignoreCase = true)
    }

    internal fun isSamsungDevice(): Boolean {
        return Build.MANUFACTURER.equals("samsung", ignoreCase = true)
    }

    /**
     * Only SIM_STATE_READY counts, so an absent, PIN-locked or not yet ready SIM gives false.
     */
    internal fun isValidSim(): Boolean {
        if (getTelephonyManager() == null)
            return false
        else
            return getTelephonyManager()?.simState == TelephonyManager.SIM_STATE_READY
    }

    /**
     * Fire and forget: the reset runs on the RxJava io scheduler and this returns before it
     * finishes; ResetAppDataTask catches its own exceptions.
     */
    internal fun resetAppData() {
        rx.Single.fromCallable(ResetAppDataTask)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe()
    }

    /**
     * A failed push unregistration (offline, say) is logged and the local data is cleared all the
     * same; an exception in a later step skips the steps after it and is logged.
     */
    internal object ResetAppDataTask : Callable<Void> {
        override fun call(): Void? {
            try {
                AppLog.info("Resetting Application Data")
                try {
                    Pushy.unregister(Nuovo.instance().context())
                } catch (e: Exception) {
                    AppLog.error(e, "Exception while unregistering from push")
                }
                NuovoPreferences.clear()
                NuovoPingAlarm.cancelPing()
                (Nuovo.instance() as NuovoInternal).clearStorage()
            } catch (e: Exception) {
                AppLog.error(e, "Exception while resetting application data")
            }
            // Void has no instance, so the Single emits null.
            return null
        }
    }

    /**
     * Reads a hidden static method by reflection, passing "unknown" as its default; the class
     * object is handed to invoke as receiver, which a static method ignores.
     */
    internal fun getSystemProperty(key: String?): String? {
        var value: String? = null
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java, String::class.java)
            // A null result fails the String cast, which lands in the catch and becomes "unknown".
            value = get.invoke(c, key, "unknown") as String
        } catch (e: Exception) {
            e.printStackTrace()
            value = "unknown"
        }

        // For any key, an empty or "unknown" value is replaced by the ComplianceManager serial
        // number, so callers asking for different keys can get the same answer; the result is
        // "unknown" only when both sources lack a value.
        if (TextUtils.isEmpty(value) || value.equals("unknown", ignoreCase = true)) {
            val complianceManager = ComplianceManager.getDeviceProperties() ?: return "unknown"
            return complianceManager.getSerialNumber() ?: "unknown"
        }

        return value
    }

    /**
     * Same ANDROID_ID as getDeviceSecureId, read through the given context instead of the SDK's.
     */
    internal fun getUniqueId(mContext: Context): String? {
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID)
    }

    @SuppressLint("MissingPermission")
    internal fun iccid(): String? {
        var iccid: String? = null
        try {
            // Null unless the SIM is ready and READ_PHONE_STATE is granted; any Throwable from the
            // lookup also leaves null.
            if (isValidSim() && PermissionUtils.isPermissionGranted(PermissionUtils.Permissions.READ_PHONE_STATE.getPermissionString())) {
                iccid = getTelephonyManager()?.simSerialNumber
            }
        } catch (ignored: Throwable) {
        }

        return iccid
    }

    /**
     * Returns the package of the first activity that answers a dial intent for a sample number, or
     * an empty string when nothing answers or the query throws.
     */
    fun getDefaultDialerPackage(context: Context): String? {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:1234567890"))
        val pm = context.packageManager
        try {
            val activities = pm.queryIntentActivities(intent, 0)
            AppLog.info(" Dialer List: %d", activities.size)
            activities.forEach { entry ->
                val packageName = entry.activityInfo.packageName
                AppLog.debug("Dialer Package: %s", packageName)
                // A non-local return from the inline forEach, so only the first entry is ever
                // logged and returned.
                return packageName
            }
        } catch (e: Exception) {
            AppLog.error("Pfd  Intent check failed retrieving package name", e)
        }

        return ""
    }

    internal fun getScreenSize(context: Context): Point? {
        val point = Point()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        // From Jelly Bean MR1 getRealSize includes system decorations such as the navigation bar;
        // older releases fall back to getSize, which leaves them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point)
        } else {
            display.getSize(point)
        }
        AppLog.debug("Screen Coordinates %s", point.toString())

        return point

    }

    internal fun isTablet(context: Context): Boolean {
        val config = context.resources
                .configuration
        // Both large and xlarge layouts count as tablets.
        return (config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Starts Pushy listening for push messages on the given context.
     */
    internal fun startPushyService(context: Context?) {
        Pushy.listen(context)
    }

    /**
     * Stops the Pushy service started by startPushyService.
     */
    internal fun stopPushyService(context: Context?) {
        PushyServiceManager.stop(context)
    }


    /**
     * Unlike iccid, no SIM check is made; null when the telephony manager is missing, the
     * permission is not granted, or the call throws.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    internal fun imei(): String? {
        try {
            val telephonyManager = getTelephonyManager()
            if (telephonyManager != null && PermissionUtils.isPermissionGranted(PermissionUtils.Permissions.READ_PHONE_STATE.getPermissionString())) {
                // Oreo and later use getImei; older releases use getDeviceId.
                return if (ApiLevel.isAtLeastOreo()) telephonyManager.imei else telephonyManager.deviceId
            }
        } catch (e: Throwable) {
        }

        return null
    }

    @SuppressLint("MissingPermission")
    internal fun imsi(): String? {
        var imsi: String? = null
        try {
            // Checked in order and short-circuited, so the SIM and permission checks run only when
            // DeviceAdminUtils allows IMSI access.
            if (DeviceAdminUtils.Companion.isImsiAccessAllowed() &&
                    isValidSim() &&
                    PermissionUtils.isPermissionGranted(PermissionUtils.Permissions.READ_PHONE_STATE.getPermissionString())) {
                val telephonyManager = getTelephonyManager()
                if (telephonyManager != null) {
                    imsi = telephonyManager.subscriberId
                }
            }
        } catch (ignored: Exception) {
        }

        return imsi
    }


    /**
     * Empty parts become "_": make "samsung" and model "SM-A105F" give "samsung_SM-A105F", while
     * an empty make with model "X" gives "__X".
     */
    internal val makeAndModel: String?
        get() {
            var model = Build.MODEL
            model = if (TextUtils.isEmpty(model)) "_" else model
            var make = Build.MANUFACTURER
            make = if (TextUtils.isEmpty(make)) "_" else make
            return make + "_" + model
        }

    /**
     * Keeps only the text before the first whitespace: a value of "R58M12 0A" yields "R58M12";
     * because of the getSystemProperty fallback, the value may be the ComplianceManager serial.
     */
    internal fun gsmSerialNumber(): String? {
        var serial: String? = "unknown"
        try {
            serial = getSystemProperty("gsm.serial")
            if (serial != null && !serial.equals("unknown")) {
                val serialParts = serial.split("\\s+".toRegex()).toTypedArray()
                return serialParts[0] //Always take the first part
            }
        } catch (e: Throwable) {
            serial = "unknown"
        }

        return serial
    }

    internal fun getDeviceSecureId(): String? {
        return Settings.Secure.getString(Nuovo.instance()
                .context().contentResolver,
                Settings.Secure.ANDROID_ID)

    }

    /**
     * Each getter returns null when the SDK context has no such service.
     */
    fun getDevicePolicyManager(): DevicePolicyManager? {
        return getSystemService(Context.DEVICE_POLICY_SERVICE)
    }

    internal fun getKeyguardManager(): KeyguardManager? {
        return getSystemService(Context.KEYGUARD_SERVICE)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    open fun getSubscriptionManager(): SubscriptionManager? {
        return getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)
    }

    fun getTelephonyManager(): TelephonyManager? {
        return getSystemService(Context.TELEPHONY_SERVICE)
    }

    fun getAllRequestedPermissions(@NonNull packageName: String): List<String>? {
        val runtimePermissions = ArrayList<String>()
        try {
            val packageInfo = Nuovo.instance().context().packageManager?.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            // Only permissions whose base protection level is DANGEROUS are kept. A permission the
            // device does not define is skipped. The result is never null.
            packageInfo?.requestedPermissions?.also { requestedPermissions ->
                if (requestedPermissions.isNotEmpty()) {
                    for (permission in requestedPermissions) {
                        val info = try {
                            Nuovo.instance().context().packageManager.getPermissionInfo(permission, 0)
                        } catch (e: PackageManager.NameNotFoundException) {
                            continue
                        }
                        // Masking with PROTECTION_MASK_BASE drops the flag bits, so a level of
                        // DANGEROUS plus any flag still matches while signature or normal levels
                        // do not.
                        if (info.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS) {
                            runtimePermissions.add(permission)
                        }
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // the permissions collected so far are returned
        }

        return runtimePermissions
    }

    /**
     * The cast to T is unchecked because of erasure: asking for the wrong type fails only where
     * the caller uses the result, not here.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> getSystemService(name: String): T? {
        return Nuovo.instance().context().getSystemService(name) as T?
    }

    internal fun getMessagingAppPackage(context: Context): String? {
        try {
            // Below KitKat there is no default SMS app to query, so an empty string is returned;
            // from KitKat on the system value is passed through unchanged, null included.
            if (ApiLevel.isAtLeastKitKat()) {
                val defaultSmsAppPackage = Telephony.Sms.getDefaultSmsPackage(context)
                AppLog.info("SMS Package: %s", defaultSmsAppPackage)
                return defaultSmsAppPackage
            }
            return ""
        } catch (e: Exception) {
            AppLog.error("SMS  Intent check failed retrieving package name", e)
        }

        return ""
    }

    /**
     * Reports Build.UNKNOWN when READ_PHONE_STATE is not granted or the read throws; Oreo and
     * later call getSerial, older releases read Build.SERIAL.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    internal fun buildSerialNumber(): String? {
        var serial = Build.UNKNOWN
        try {
            if (PermissionUtils.isPermissionGranted(PermissionUtils.Permissions.READ_PHONE_STATE.getPermissionString())) {
                serial = if (ApiLevel.isAtLeastOreo()) Build.getSerial() else Build.SERIAL
            }
        } catch (e: Throwable) {
        }

        return serial
    }


    internal fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is mapped
            // to false; other exceptions reach the caller.
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA) != null

        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

}
