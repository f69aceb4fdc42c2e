/*
 * Dialog button handler that cancels enrollment by dismissing the host's current dialog, clearing
 * the host's reference, and then reporting ENROLLMENT_CANCELLED_BY_USER through the host.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fenvelia.mobilock.nuovo.sdk.EnrollmentStatus;

final class CancelEnrollmentClickListener implements DialogInterface.OnClickListener {
  final DialogEventBridge host;
  
  CancelEnrollmentClickListener(DialogEventBridge host) {
    this.host = host;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    Dialog dialog = this.host.mDialog;
    if (dialog != null)
      dialog.dismiss(); 
    // The field is reset whether or not a dialog was present.
    this.host.mDialog = null;
    this.host.postEnrollmentEvent(EnrollmentStatus.ENROLLMENT_CANCELLED_BY_USER);
  }
}
