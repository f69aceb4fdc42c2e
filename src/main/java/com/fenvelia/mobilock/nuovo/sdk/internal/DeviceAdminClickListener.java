package com.fenvelia.mobilock.nuovo.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvelia.mobilock.nuovo.sdk.R;

import k.q2.t.i0;

final class DeviceAdminClickListener implements DialogInterface.OnClickListener {
  final PushRegistrar host;
  
  final Context context;
  
  DeviceAdminClickListener(PushRegistrar host, Context context) {
    this.host = host;
    this.context = context;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    PushRegistrar pushRegistrar = this.host;
    // The explanation text shown on the device admin request comes from resources, not from the
    // dialog.
    String description = this.context.getString(R.string.nuovo_device_admin_description);
    i0.a((Object)description, "context.getString(R.stri\u2026device_admin_description)");
    pushRegistrar.requestDeviceAdmin(description);
    // After the request, the host's dialog is dismissed and its reference cleared. The null check
    // covers a dialog that was already cleared.
    Dialog dialog = PushRegistrar.getDialog(this.host);
    if (dialog != null)
      dialog.dismiss(); 
    PushRegistrar.setDialog(this.host, null);
  }
}
