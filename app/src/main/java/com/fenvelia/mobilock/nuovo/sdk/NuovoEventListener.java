package com.fenvelia.mobilock.nuovo.sdk;

import android.content.Intent;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\n\u0010\u0002\u001a\u0004\u0018\u00010\u0003H&J\b\u0010\u0004\u001a\u00020\u0005H&J\u0012\u0010\u0006\u001a\u00020\u00072\b\u0010\b\u001a\u0004\u0018\u00010\tH&J\b\u0010\n\u001a\u00020\u0005H&J\u0010\u0010\u000b\u001a\u00020\u00072\u0006\u0010\f\u001a\u00020\rH&\u00a8\u0006\u000e", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/NuovoEventListener;", "", "onDeviceLocked", "Landroid/content/Intent;", "onDeviceUnLocked", "", "onEnrollmentStatusUpdated", "", "status", "Lcom/fenvelia/mobilock/nuovo/sdk/EnrollmentStatus;", "onLibraryInitialised", "postNewReminder", "message", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/models/Message;", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public interface NuovoEventListener {
  @Nullable
  Intent onDeviceLocked();
  
  void onDeviceUnLocked();
  
  boolean onEnrollmentStatusUpdated(@Nullable EnrollmentStatus status);
  
  void onLibraryInitialised();
  
  boolean postNewReminder(@NotNull Message message);
}
