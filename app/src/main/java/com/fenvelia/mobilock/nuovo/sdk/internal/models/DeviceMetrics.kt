package com.fenvelia.mobilock.nuovo.sdk.internal.models

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.fenvelia.mobilock.nuovo.sdk.NUDeviceInfo
import com.fenvelia.mobilock.nuovo.sdk.R
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ApiLevel
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.SimStateHelper
import java.util.Locale
import java.util.TimeZone

object DeviceMetrics {

    /**
     * Context must be non-null: the unique ID, carrier and tablet checks all assert it, so a null
     * context throws.
     */
    fun collect(context: Context?): DeviceInfo {
        val device = Device(context)
        val deviceInfo = DeviceInfo()

        deviceInfo.deviceUniqueId = device.uniqueId
        deviceInfo.imeiNo = DeviceUtils.imei()
        deviceInfo.setCarrier(device.carrierName)
        deviceInfo.setMake(device.deviceMake)
        deviceInfo.setModel(device.deviceModel)
        deviceInfo.setOs(device.platformName)
        deviceInfo.setOsVersion(device.platformVersion)
        deviceInfo.setSdkVersion(device.sdkVersion)
        deviceInfo.setScreenWidth(device.deviceWidth)
        deviceInfo.setScreenHeight(device.deviceHeight)
        deviceInfo.setAppVersionCode(device.mobilockVersionCode)
        deviceInfo.setAppVersionName(device.mobilockVersionName)
        deviceInfo.setLanguage(device.language)
        deviceInfo.setImsiNo(DeviceUtils.imsi())
        deviceInfo.setIccidNo(DeviceUtils.iccid())
        // Are we running on a tablet
        deviceInfo.setIsTablet(DeviceUtils.isTablet(context!!))
        deviceInfo.setFirmware(device.firmwareVersion)
        val deviceSerialNumber = device.deviceSerialNumber
        val gsmSerialNumber = DeviceUtils.gsmSerialNumber()
        val buildSerialNumber = DeviceUtils.buildSerialNumber()
        deviceInfo.serialNumber = deviceSerialNumber
        deviceInfo.setGSMSerialNumber(gsmSerialNumber)
        deviceInfo.setBuildSerialNumber(buildSerialNumber)

        // If any SIM call throws, the IMSI from earlier stays, and any SIM fields not yet assigned
        // keep their defaults.
        try {
            var imsi: String? = DeviceUtils.imsi()
            val imsi1: String? = SimStateHelper.sim1IMSI()
            // The first SIM's IMSI wins whenever it is non-empty; the general IMSI is kept only
            // when the first SIM reports none.
            if (TextUtils.isEmpty(imsi) || !TextUtils.isEmpty(imsi1) && !TextUtils.equals(imsi, imsi1)) {
                imsi = imsi1
            }

            // This overwrites the IMSI assigned before the SIM block.
            deviceInfo.setImsiNo(imsi)
            deviceInfo.setImsiNo2(SimStateHelper.sim2IMSI())
            deviceInfo.setIMSIBasedSIMLockSupported(
                SimStateHelper.isIMSIBasedSIMLockSupported())
            // This is set to true without any check, unlike the IMSI-based flag.
            deviceInfo.setICCCIDBasedSIMLockSupported(true)
            deviceInfo.setSimCardInfo(SimStateHelper.getSIMInfo())
        } catch (e: java.lang.Exception) {
            // If there are any exceptions not collecting the sim
            // information
        }

        return deviceInfo
    }

    /**
     * Fills a subset of collect: no SDK or app version, no tablet flag, and no SIM fallback, so
     * the IMSI comes only from DeviceUtils.
     */
    fun collectExternal(context: Context?): NUDeviceInfo {
        val device = Device(context)
        val deviceInfo = NUDeviceInfo()

        deviceInfo.deviceUniqueId = device.uniqueId
        deviceInfo.imeiNo = DeviceUtils.imei()
        deviceInfo.carrier = device.carrierName
        deviceInfo.make = device.deviceMake
        deviceInfo.model = device.deviceModel
        deviceInfo.os = device.platformName
        deviceInfo.osVersion = device.platformVersion
        deviceInfo.screenWidth = device.deviceWidth
        deviceInfo.screenHeight = device.deviceHeight
        deviceInfo.language = device.language
        deviceInfo.imsiNo = DeviceUtils.imsi()
        deviceInfo.iccidNo = DeviceUtils.iccid()
        deviceInfo.firmware = device.firmwareVersion
        val deviceSerialNumber = device.deviceSerialNumber
        val gsmSerialNumber = DeviceUtils.gsmSerialNumber()
        val buildSerialNumber = DeviceUtils.buildSerialNumber()
        deviceInfo.serialNumber = deviceSerialNumber
        deviceInfo.gsmSerialNumber = gsmSerialNumber
        deviceInfo.buildSerialNumber = buildSerialNumber
        return deviceInfo
    }

    class Device(var mContext: Context?) {

        /**
         * The current battery percentage
         */
        fun getBatteryLevel(context: Context): Float {
            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // A null receiver returns the last sticky battery intent without registering anything,
            // so there is nothing to unregister.
            val batteryStatus = context.registerReceiver(null, ifilter)
            var level = -1
            var scale = -1
            if (batteryStatus != null) {
                level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            }
            // Return 50% as default battery value when level or scale is missing
            return if (level == -1 || scale == -1) {
                50.0f
            } else level / scale.toFloat() * 100.0f
        }

        /**
         * Application package info
         *
         * @return [android.content.pm.PackageInfo]
         */
        private val packageInfo: PackageInfo
            get() {
                try {
                    return mContext!!.packageManager.getPackageInfo(
                        mContext!!.packageName,
                        0
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    AppLog.error("Trying to find unknown package", e)
                }
                // An empty PackageInfo is returned when the lookup fails, so its fields hold their
                // defaults rather than being null-checked here.
                return PackageInfo()
            }

        /**
         * Application telephony manager
         *
         * @return [TelephonyManager]
         */
        private val telephonyManager: TelephonyManager
            get() = mContext!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        /**
         * Extract the UDID
         *
         * @return [String]
         */
        val uniqueId: String?
            get() = DeviceUtils.getUniqueId(mContext!!)

        /**
         * A fixed value, not the installed package's versionCode.
         */
        val mobilockVersionCode: Int
            get() = 20

        /**
         * A fixed value, kept paired with mobilockVersionCode.
         */
        val mobilockVersionName: String
            get() = "2.0"

        /**
         * Manufacturer
         *
         * @return [String]
         */
        val deviceMake: String
            get() = Build.MANUFACTURER

        /**
         * Device model
         *
         * @return [String]
         */
        val deviceModel: String
            get() = Build.MODEL

        /**
         * OS
         *
         * @return [String]
         */
        val platformName: String
            get() = "Android"

        /**
         * OS version
         *
         * @return [String]
         */
        val platformVersion: String
            get() = Build.VERSION.RELEASE

        /**
         * The SDK version
         *
         * @return [int]
         */
        val sdkVersion: Int
            get() = Build.VERSION.SDK_INT

        /**
         * The default time zone ID
         *
         * @return [String]
         */
        val timezone: String
            get() = TimeZone.getDefault().id

        /**
         * The country code.
         *
         * @return [String]
         */
        val countryCode: String
            get() {
                return mContext!!.resources.configuration.locale.country
            }

        /**
         * The language code.
         *
         * @return [String]
         */
        val language: String
            get() = Locale.getDefault().language

        /**
         * Which carrier is setup on the device
         *
         * @return [String]
         */
        val carrierName: String
            get() = telephonyManager.networkOperatorName

        /**
         * The screen height of the physical device
         *
         * @return [int] - Screen height
         */
        val deviceHeight: Int
            get() {
                val screenMeasurement = DeviceUtils.getScreenSize(mContext!!)!!
                val screenHeight: Int = screenMeasurement.y
                val screenWidth: Int = screenMeasurement.x
                // Height is always the larger side, whatever the orientation, so a 1080x2400
                // screen reports 2400 in both orientations.
                return if (screenHeight > screenWidth) screenHeight else screenWidth
            }

        /**
         * The screen width of the physical device
         *
         * @return [int] - Screen width
         */
        val deviceWidth: Int
            get() {
                val screenMeasurement = DeviceUtils.getScreenSize(mContext!!)!!
                val screenHeight: Int = screenMeasurement.y
                val screenWidth: Int = screenMeasurement.x
                // Width is always the smaller side, the counterpart of deviceHeight.
                return if (screenHeight > screenWidth) screenWidth else screenHeight
            }

        /**
         * The firmware version
         *
         * @return [String] - Firmware version string
         */
        val firmwareVersion: String
            get() = if (DeviceUtils.isSpecialBuild()) {
                Build.DISPLAY
            } else Build.ID

        /**
         * Sources are tried in a fixed order: radio property, then IMEI, then special build, then
         * the build serial on Oreo and above, then Build.SERIAL. The first one that matches
         * decides, even if its value is null.
         */
        val deviceSerialNumber: String?
            get() {
                // Where prop ril.serialnumber is present return that
                if (DeviceUtils.hasRilSerialNumber()) {
                    return DeviceUtils.getSystemProperty("ril.serialnumber")
                } else if (DeviceUtils.hasImei()) {
                    // If the IMEI is available then use.
                    // Not 100% fool proof but reasonably good
                    val imei = DeviceUtils.imei()
                    // Extract the 6 characters from 8 - 14 indices
                    // If serial number is not found use default value
                    return if (imei != null && imei.length == 15) {
                        // Takes the six characters at indices 8 to 13 and drops the final check
                        // digit. For example, "490154203237518" gives "323751".
                        imei.substring(8, 14)
                    } else {
                        "unknown"
                    }
                } else if (DeviceUtils.isSpecialBuild()) {
                    // The resource flag is checked here, not DeviceUtils.isTablet, so the two can
                    // disagree.
                    return if (mContext!!.resources.getBoolean(R.bool.isTablet)) {
                        // If tablet get lenovo serial number
                        DeviceUtils.getSystemProperty("ro.lenovosn2")
                    } else {
                        // if not tablet get gsm serial number
                        DeviceUtils.gsmSerialNumber()
                    }
                } else if (ApiLevel.isAtLeastOreo()) {
                    try {
                        // Newer releases read the serial through DeviceUtils
                        return DeviceUtils.buildSerialNumber()
                    } catch (e: Exception) {
                        // For some reason if the build cannot fetch serial number
                        // use the default value of "unknown"
                    }
                } else {
                    // Otherwise use the default device serial number
                    return Build.SERIAL
                }
                // Reached only when reading the build serial throws on Oreo and above.
                return "unknown"
            }

    }
}
