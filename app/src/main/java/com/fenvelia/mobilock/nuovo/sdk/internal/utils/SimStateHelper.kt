/*
 * Reads identifiers for each SIM slot and decides whether the device should be locked by matching
 * them against an allowed list. It uses the TelephonyManager and SubscriptionManager obtained once
 * from DeviceUtils. shouldLockDevice first checks that a SIM is present, then calls
 * areIMSIAvailableInDevice. That method walks the active subscriptions and resolves each slot's
 * IMSI through getSubscriberIdForSlot, falling back to the device IMSI and then the ICCID. The
 * display and SIMInfo helpers reuse the same per-slot lookup. Most methods catch failures and
 * return null, false, a fallback value or a partial list instead of throwing.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.google.gson.annotations.SerializedName
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog

internal object SimStateHelper {

    /**
     * Both managers are captured once when the object is first accessed and are never refreshed
     * afterwards.
     */
    private val telephonyManager = DeviceUtils.getTelephonyManager()
    private val subscriptionManager = DeviceUtils.getSubscriptionManager()

    /**
     * It first calls the hidden getSubscriberId(int) by reflection, passing the subscription id of
     * the slot's active subscription. Any throwable, such as a missing method, an empty slot whose
     * subscription info is null, or a SecurityException, triggers the second attempt. That attempt
     * uses createForSubscriptionId on Nougat and later, and yields null on older versions. If both
     * attempts fail, or the permission is missing, the result is null.
     */
    private fun getSubscriberIdForSlot(simSlotIndex: Int): String? {
        var imsi: String? = null

        try {
            imsi = if (PermissionUtils.isPermissionGranted(PermissionUtils.Permissions.READ_PHONE_STATE.permissionString)) {
                val method = TelephonyManager::class.java.getMethod(
                    "getSubscriberId",
                    Integer.TYPE
                )
                method.invoke(
                    telephonyManager,
                    subscriptionManager!!.getActiveSubscriptionInfoForSimSlotIndex(
                        simSlotIndex
                    ).subscriptionId
                ) as String
            } else {
                AppLog.log("READ_PHONE_STATE permission not granted")
                null
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            AppLog.log(
                "getting exception while get imsi for slot -%s so trying alternative way",
                simSlotIndex
            )
            /*
             if getting exception while reflection try to get imsi another approach
           */
            try {
                imsi = if (PermissionUtils.isPermissionGranted(PermissionUtils.Permissions.READ_PHONE_STATE.permissionString)) {
                    if (ApiLevel.isAtLeastNougat()) {
                        val manager = telephonyManager?.createForSubscriptionId(
                            subscriptionManager!!.getActiveSubscriptionInfoForSimSlotIndex(
                                simSlotIndex
                            ).subscriptionId
                        )
                        manager?.subscriberId
                    } else {
                        null
                    }

                } else {
                    AppLog.log("READ_PHONE_STATE permission not granted")
                    null
                }
            } catch (ignore: Exception) {
                // no-op
            }

        }

        return imsi
    }


    /**
     * A null or empty list counts as a match. Below 5.1 only the single device IMSI is compared.
     * Otherwise each active subscription's ID is tried in turn, using the reflection IMSI, then
     * DeviceUtils.imsi(), then the ICCID, and the first ID found in the list returns true.
     * Example: with list ["A"] and slot IDs "B" and "A", slot 0 logs not found and slot 1 returns
     * true.
     */
    fun areIMSIAvailableInDevice(imsiList: List<String>?): Boolean {
        if (imsiList == null || imsiList.size == 0) {
            AppLog.log("SSH: received empty list in areIMSIAvailableInDevice so return true")
            return true
        }

        if (!ApiLevel.isAtLeastLollipopMr1()) {
            return imsiList.contains(DeviceUtils.imsi())
        }

        try {
            val subscriptionInfoList = subscriptionManager!!.activeSubscriptionInfoList
            if (subscriptionInfoList != null && subscriptionInfoList!!.size > 0) {
                for (subscriptionInfo in subscriptionInfoList!!) {
                    var imsiId = getSubscriberIdForSlot(subscriptionInfo.simSlotIndex)
                    if (TextUtils.isEmpty(imsiId)) {
                        // Reflection gave nothing: use the standard IMSI, then the ICCID
                        imsiId = DeviceUtils.imsi()
                        AppLog.log(
                            "SSH: Unable to get IMSI by reflection for slot %s ...fallback to standard API and found imsi/iccid - %s",
                            subscriptionInfo.simSlotIndex,
                            imsiId ?: subscriptionInfo.iccId
                        )
                        if (TextUtils.isEmpty(imsiId)) {
                            imsiId = subscriptionInfo.iccId
                        }
                    }
                    if (!TextUtils.isEmpty(imsiId)) {
                        if (imsiList.contains(imsiId)) {
                            AppLog.log("SSH: Found imsi/iccid %s in server list", imsiId)
                            return true
                        } else {
                            AppLog.log("SSH: Not Found imsi/iccid %s in server list", imsiId)
                        }
                    } else {
                        AppLog.log("SSH: getting empty imsi/iccid")
                    }
                }
                // Every active subscription was checked and none matched.
                return false
            }
        } catch (t: Throwable) {
            AppLog.error(t, "SSH: Getting exception while checking IMSI/ICCID numbers")
        }


        // Reached only when no subscription list is available or the lookup threw, so the check
        // falls back to the device IMSI.
        return imsiList.contains(DeviceUtils.imsi())
    }

    /**
     * Slot indexes are zero-based: 0 here and 1 in sim2IMSI.
     */
    fun sim1IMSI(): String? {
        return getSubscriberIdForSlot(0)
    }

    fun sim2IMSI(): String? {
        return getSubscriberIdForSlot(1)
    }

    /**
     * Returns "IMSI <id>" when the slot-0 lookup succeeds, or "ICCID <id>" of the slot-0
     * subscription when it does not. If slot 0 has no subscription, the result is "IMSI " followed
     * by the empty or "null" text.
     */
    @RequiresApi(api = 22)
    open fun getSIM1DisplayInfo(): String? {
        try {
            var imsi = sim1IMSI()
            if (TextUtils.isEmpty(imsi)) {
                val subscriptionInfoList = subscriptionManager!!.activeSubscriptionInfoList
                if (subscriptionInfoList != null && subscriptionInfoList.size > 0) {
                    for (subscriptionInfo in subscriptionInfoList) {
                        if (subscriptionInfo.simSlotIndex == 0) {
                            return "ICCID ${subscriptionInfo.iccId}"
                        }
                    }
                }
            }
            return "IMSI $imsi"
        } catch (ignore: Exception) {
            return null
        }
    }

    /**
     * Same as getSIM1DisplayInfo but for slot index 1.
     */
    @RequiresApi(api = 22)
    open fun getSIM2DisplayInfo(): String? {
        try {
            var imsi = sim2IMSI()
            if (TextUtils.isEmpty(imsi)) {
                val subscriptionInfoList = subscriptionManager!!.activeSubscriptionInfoList
                if (subscriptionInfoList != null && subscriptionInfoList.size > 0) {
                    for (subscriptionInfo in subscriptionInfoList) {
                        if (subscriptionInfo.simSlotIndex == 1) {
                            return "ICCID ${subscriptionInfo.iccId}"
                        }
                    }
                }
            }
            return "IMSI $imsi"
        } catch (ignore: Exception) {
            return null
        }
    }

    fun isValidSimInserted(): Boolean {
        return if (telephonyManager != null) {
            // Only SIM_STATE_READY counts as valid, so a locked or not-yet-ready SIM returns
            // false.
            telephonyManager.simState == TelephonyManager.SIM_STATE_READY
        } else {
            false
        }
    }

    /**
     * A null or empty list never locks the device, whereas areIMSIAvailableInDevice treats such a
     * list as a match. Otherwise the device locks when no SIM is inserted or no ID matches.
     * Example: list ["A"] with the SIM absent returns true.
     */
    fun shouldLockDevice(imsiList: List<String>?): Boolean {
        return if (imsiList == null || imsiList.isEmpty()) {
            false
        } else !(isSimInsertedInDevice() && areIMSIAvailableInDevice(
            imsiList
        ))

    }

    fun isSimInsertedInDevice(): Boolean {
        val simState = telephonyManager!!.simState
        // Any other state, for example PIN_REQUIRED or NETWORK_LOCKED, counts as inserted.
        val isSIMInserted = (simState != TelephonyManager.SIM_STATE_UNKNOWN
                && simState != TelephonyManager.SIM_STATE_ABSENT)
        if (!isSIMInserted) {
            AppLog.log("SSH: SIM not inserted in the device...")
        }
        return isSIMInserted
    }

    /**
     * Adds one entry per active subscription. If an exception occurs mid-loop, the entries built
     * so far are returned, so the result is never null despite the nullable type.
     */
    open fun getSIMInfo(): List<SIMInfo>? {
        val simInfoList = ArrayList<SIMInfo>()
        try {
            val subscriptionInfoList = subscriptionManager!!.activeSubscriptionInfoList
            if (subscriptionInfoList != null && subscriptionInfoList.size > 0) {
                for (subscriptionInfo in subscriptionInfoList) {
                    val simSlotIndex = subscriptionInfo.simSlotIndex
                    val iccId = subscriptionInfo.iccId
                    val carrier: String?
                    carrier = if (subscriptionInfo.carrierName != null) {
                        subscriptionInfo.carrierName.toString()
                    } else {
                        null
                    }
                    val phoneNumber = subscriptionInfo.number
                    val imsiId = getSubscriberIdForSlot(simSlotIndex)
                    simInfoList.add(SIMInfo(simSlotIndex, imsiId, iccId, phoneNumber, carrier))
                }
            }
        } catch (ignore: Exception) {
            // no-op
        }

        return simInfoList
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    open fun isIMSIBasedSIMLockSupported(): Boolean {
        // From Android Q onward, support depends on isDeviceOwner. Earlier versions always report
        // support.
        return if (ApiLevel.isAtLeastQ()) {
            DeviceAdminUtils.Companion.isDeviceOwner()
        } else true
    }

    /**
     * Serialized by Gson under the SerializedName keys. Any of the string fields can be null when
     * that value could not be read.
     */
    class SIMInfo(
        @field:SerializedName("slot_index") var slot_index: Int,
        @field:SerializedName("imsi") var imsi: String?,
        @field:SerializedName("iccid") var iccid: String?,
        @field:SerializedName("phoneNumber") var phoneNumber: String?,
        @field:SerializedName("carrier") var carrier: String?
    )
}
