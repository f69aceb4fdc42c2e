package com.fenvelia.mobilock.nuovo.sdk.internal.policy

import android.content.Context
import android.content.Intent
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.models.EnterpriseLicenseKey
import com.samsung.android.knox.license.EnterpriseLicenseServer

/**
 * The SDK's view of the device maker's enterprise platform (the Knox platform provider). The
 * platform is part of the device: it is active only where its package is installed, and a
 * licence is activated through it, answered by the licence-status broadcast that
 * KnoxActivationReceiver takes.
 */
class LicenseStatus(context: Context?) : RestrictionProvider(context) {
    override fun getName(): String = "KNOX"

    /** The platform's version, empty on a device without it. */
    override fun getVersion(): String = try {
        context?.packageManager?.getPackageInfo(PLATFORM_PACKAGE, 0)?.versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    override fun getEnterpriseVersionNumber(): Double = version.toDoubleOrNull() ?: 0.0

    override fun isPlatformActive(): Boolean = version.isNotEmpty()

    /** The name the licence server knows this platform by. */
    override fun getLicenseKey(): String = name

    override fun isLicenseActivated(): Boolean = NuovoPreferences.getBoolean("is_license_activated")

    fun initPlatform() {}

    override fun activateLicense(licenseKey: EnterpriseLicenseKey?) {
        EnterpriseLicenseServer.activateLicense(context, licenseKey?.knoxLicenseKey)
    }

    override fun activateBackwardCompatibleLicenseKey(status: String?) {
        EnterpriseLicenseServer.activateLicense(context, status)
    }

    override fun clearLicense(packageName: String?) {
        NuovoPreferences.putValue("is_license_activated", false)
    }

    /** The outcome of an activation, read from the platform's licence-status broadcast. */
    class Extractor(val isActivated: Boolean) {
        object IntentParser {
            fun parse(intent: Intent): Extractor {
                val extras = intent.extras
                val status = extras?.getString(EnterpriseLicenseServer.EXTRA_LICENSE_STATUS)
                        ?: extras?.getString("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS")
                return Extractor(status == "success")
            }
        }
    }

    companion object {
        const val PLATFORM_PACKAGE = "com.samsung.android.knox.containercore"
    }
}
