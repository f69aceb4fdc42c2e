package com.fenvelia.mobilock.nuovo.sdk

/**
 * How this device can be enrolled: through device owner rights, through the Knox platform, or not
 * at all.
 */
enum class EnrollmentMode {
    DEVICE_OWNER,
    KNOX,
    NOT_SUPPORTED
}
