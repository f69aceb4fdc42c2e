/*
 * A plain mutable holder with no logic: every text field starts as null and each screen size as 0
 * until set.
 */
package com.fenvelia.mobilock.nuovo.sdk

/**
 * The device identifiers the SDK hands to the host app (Nuovo.getDeviceInfo()).
 */
class NUDeviceInfo {
    var deviceUniqueId: String? = null
    var imeiNo: String? = null
    var carrier: String? = null
    var make: String? = null
    var model: String? = null
    var os: String? = null
    var osVersion: String? = null
    /**
     * These are non-null Ints, so an unset screen size reads as 0 rather than null.
     */
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var language: String? = null
    var imsiNo: String? = null
    var iccidNo: String? = null
    var firmware: String? = null
    var serialNumber: String? = null
    var gsmSerialNumber: String? = null
    var buildSerialNumber: String? = null
}
