package com.fenvelia.mobilock.nuovo.sdk

/**
 * The SDK flavour ("fullsdk").
 */
enum class SDK_TYPE {
    FULL
}
