package com.fenvelia.mobilock.nuovo.sdk.internal.component

import android.app.admin.DeviceAdminReceiver

/**
 * The SDK's device admin component, named in the manifest with its policies (xml/device_admin).
 */
class NuovoDeviceAdmin : DeviceAdminReceiver()
