package com.fenvelia.mobilock.nuovo.sdk.internal.policy

import android.content.Context

/**
 * The Samsung Knox platform provider, in its plainest compiling form until the licence branch
 * writes it: the platform is never active here, so ComplianceManager never takes it.
 */
class LicenseStatus(context: Context?) : RestrictionProvider(context) {
    override fun getName(): String = "KNOX"

    override fun getVersion(): String = ""

    fun initPlatform() {}
}
