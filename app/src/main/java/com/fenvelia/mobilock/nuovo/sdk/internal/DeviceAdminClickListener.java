/*
 * Dialog button handler that starts device-admin activation. It loads the localized admin
 * description from resources, passes it to the host's onActivateDeviceAdmin, and then dismisses
 * and drops the host's dialog.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvelia.mobilock.nuovo.sdk.R;

import kotlin.jvm.internal.Intrinsics;

final class DeviceAdminClickListener implements DialogInterface.OnClickListener {
  final DialogEventBridge host;
  
  final Context context;
  
  DeviceAdminClickListener(DialogEventBridge host, Context context) {
    this.host = host;
    this.context = context;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    String description = this.context.getString(R.string.nuovo_device_admin_description);
    Intrinsics.checkExpressionValueIsNotNull(description, "context.getString(R.stri\u2026device_admin_description)");
    // The request is made before the dialog is dismissed, so during this call the host's mDialog
    // still refers to the open dialog.
    this.host.onActivateDeviceAdmin(description);
    Dialog dialog = this.host.mDialog;
    if (dialog != null)
      dialog.dismiss(); 
    this.host.mDialog = null;
  }
}
