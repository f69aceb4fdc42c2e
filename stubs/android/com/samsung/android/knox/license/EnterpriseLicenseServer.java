/*
 * Stand-in for the device maker's enterprise licence server, which the platform on a device
 * reaches when an app asks it to activate a licence key. That server can't be had here, and a
 * licence check stays in force: this stand-in refuses every activation. It answers as the
 * platform does, with the licence-status broadcast to the asking app, status "fail" and an
 * error code.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public final class EnterpriseLicenseServer {
    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";
    /** The key is not valid for this device: no key is. */
    public static final int ERROR_INVALID_LICENSE = 201;
    /** No key was given at all. */
    public static final int ERROR_NULL_PARAMS = 101;

    private EnterpriseLicenseServer() {
    }

    /** Asks for the activation of the key for the app of the context; the answer comes as a broadcast. */
    public static void activateLicense(Context context, String licenseKey) {
        Intent answer = new Intent(ACTION_LICENSE_STATUS).setPackage(context.getPackageName());
        answer.putExtra(EXTRA_LICENSE_STATUS, "fail");
        answer.putExtra(EXTRA_LICENSE_ERROR_CODE, licenseKey == null || licenseKey.isEmpty() ? ERROR_NULL_PARAMS : ERROR_INVALID_LICENSE);
        context.sendBroadcast(answer);
    }
}
