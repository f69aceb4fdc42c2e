package com.fenvelia.mobilock.nuovo.sdk.internal.utils

/**
 * Hook run after a fragment's layout is inflated; nothing needs doing there.
 */
object UiUtils {
    fun inflate() {}
}
