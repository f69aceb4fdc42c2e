package com.fenvelia.mobilock.nuovo.sdk;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.fenvelia.mobilock.nuovo.sdk.internal.DialogEventBridge;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.managers.NuovoCallStateHelper;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ApiLevel;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceAdminUtils;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0P\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 '2\u00020\u0001:\u0001'B\u0005\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0011\u001a\u00020\b2\u0006\u0010\u0012\u001a\u00020\u0013J\u001a\u0010\u0014\u001a\u00020\u00152\b\u0010\u0016\u001a\u0004\u0018\u00010\u00172\b\u0010\u0018\u001a\u0004\u0018\u00010\u0013J\u0010\u0010\u0019\u001a\u00020\u00152\u0006\u0010\u001a\u001a\u00020\u001bH\u0016J\u0006\u0010\u001c\u001a\u00020\bJ\u000e\u0010\u001d\u001a\u00020\u00152\u0006\u0010\u001e\u001a\u00020\u0013J\u0006\u0010\u001f\u001a\u00020\u0015J\u0006\u0010 \u001a\u00020!J\u0012\u0010\"\u001a\u00020\u00152\b\u0010#\u001a\u0004\u0018\u00010\u0013H\u0002J\u0010\u0010$\u001a\u00020\u00152\u0006\u0010%\u001a\u00020&H\u0002R\u0011\u0010\u0003\u001a\u00020\u00048F\u00a2\u0006\u0006\u001a\u0004\b\u0005\u0010\u0006R\u0011\u0010\u0007\u001a\u00020\b8F\u00a2\u0006\u0006\u001a\u0004\b\u0007\u0010\tR\u0014\u0010\n\u001a\u00020\b8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\n\u0010\tR\u0011\u0010\u000b\u001a\u00020\b8F\u00a2\u0006\u0006\u001a\u0004\b\u000b\u0010\tR\u0011\u0010\f\u001a\u00020\b8F\u00a2\u0006\u0006\u001a\u0004\b\f\u0010\tR\u0013\u0010\r\u001a\u0004\u0018\u00010\u000e8F\u00a2\u0006\u0006\u001a\u0004\b\u000f\u0010\u0010\u00a8\u0006(", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/Nuovo;", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/NuovoInternal;", "()V", "deviceInfo", "Lcom/fenvelia/mobilock/nuovo/sdk/NUDeviceInfo;", "getDeviceInfo", "()Lcom/fenvelia/mobilock/nuovo/sdk/NUDeviceInfo;", "isDeviceReadyForEnrollment", "", "()Z", "isDeviceSupported", "isEnrolled", "isLocked", "possibleEnrollmentMode", "Lcom/fenvelia/mobilock/nuovo/sdk/EnrollmentMode;", "getPossibleEnrollmentMode", "()Lcom/fenvelia/mobilock/nuovo/sdk/EnrollmentMode;", "dialPhone", "phoneNumber", "", "enrollDevice", "", "context", "Landroid/content/Context;", "enrollmentKey", "init", "config", "Lcom/fenvelia/mobilock/nuovo/sdk/NuovoConfiguration;", "launchPhone", "onActivateDeviceAdmin", "deviceAdminExplanationString", "onDeviceAdminActivationCancelled", "sdkType", "Lcom/fenvelia/mobilock/nuovo/sdk/SDK_TYPE;", "startActivity", "packageName", "startActivityWithIntent", "launchIntent", "Landroid/content/Intent;", "Companion", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public final class Nuovo extends NuovoInternal {
    public static final Companion Companion = new Companion(null);
    @NotNull
    private static final Nuovo sharedInstance = new Nuovo();

    @Metadata(bv = {1, 0, 3}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\b\u0087\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0007\u001a\u00020\u0004H\u0007R\u0014\u0010\u0003\u001a\u00020\u0004X\u0080\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\b", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/Nuovo$Companion;", "", "()V", "INSTANCE", "Lcom/fenvelia/mobilock/nuovo/sdk/Nuovo;", "getINSTANCE$app_fullsdkRelease", "()Lcom/fenvelia/mobilock/nuovo/sdk/Nuovo;", "instance", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
    @Keep
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @JvmStatic
        @NotNull
        public final Nuovo instance() {
            return getINSTANCE$app_fullsdkRelease();
        }

        @NotNull
        public final Nuovo getINSTANCE$app_fullsdkRelease() {
            return Nuovo.sharedInstance;
        }
    }

    @Override
    public boolean isDeviceSupported() throws NuovoSdkException {
        return super.isDeviceSupported();
    }

    @Override
    public void init(@NotNull NuovoConfiguration config) {
        super.init(config);
    }

    private final void launchPackage(String packageName) throws Exception {
        PackageManager packageManager = Companion.instance().context().getPackageManager();
        Intrinsics.checkExpressionValueIsNotNull(packageManager, "Nuovo.instance().context().packageManager");
        Intent launchIntentForPackage = packageName != null ? packageManager.getLaunchIntentForPackage(packageName) : null;
        if (launchIntentForPackage == null) {
            Intrinsics.throwNpe();
        }
        launchIntentForPackage.setFlags(276824064);
        if (ApiLevel.INSTANCE.isAtLeastP() && DeviceAdminUtils.companion.isLockTaskPermitted()) {
            try {
                ActivityOptions activityOptionsMakeBasic = ActivityOptions.makeBasic();
                activityOptionsMakeBasic.setLockTaskEnabled(true);
                context().startActivity(launchIntentForPackage, activityOptionsMakeBasic.toBundle());
            } catch (Exception unused) {
                context().startActivity(launchIntentForPackage);
            }
        } else {
            context().startActivity(launchIntentForPackage);
        }
    }

    public final boolean dialPhone(@NotNull String phoneNumber) {
        try {
            boolean canResolve = true;
            if (TextUtils.isEmpty(phoneNumber)) {
                AppLog.info("Phone number is empty");
                return false;
            }
            ComplianceManager.INSTANCE.setCallInProgress(true);
            // Trim leading and trailing whitespace/control characters
            int length = phoneNumber.length() - 1;
            int i = 0;
            boolean startFound = false;
            while (i <= length) {
                boolean isWhitespace = phoneNumber.charAt(!startFound ? i : length) <= ' ';
                if (startFound) {
                    if (!isWhitespace) {
                        break;
                    }
                    length--;
                } else if (isWhitespace) {
                    i++;
                } else {
                    startFound = true;
                }
            }
            Uri uri = Uri.parse(new StringBuilder().append("tel:").append(phoneNumber.subSequence(i, length + 1).toString()).toString());
            Intent intent = new Intent("android.intent.action.CALL", uri);
            if (intent.resolveActivity(context().getPackageManager()) == null) {
                canResolve = false;
            }
            if (canResolve) {
                intent.setFlags(276824064);
                if (!ApiLevel.INSTANCE.isAtLeastP() || !DeviceAdminUtils.companion.isLockTaskPermitted()) {
                    context().startActivity(intent);
                } else {
                    try {
                        ActivityOptions activityOptionsMakeBasic = ActivityOptions.makeBasic();
                        activityOptionsMakeBasic.setLockTaskEnabled(true);
                        context().startActivity(intent, activityOptionsMakeBasic.toBundle());
                    } catch (Exception unused) {
                        context().startActivity(intent);
                    }
                }
                AppLog.info("Launched phone with number");
            } else {
                AppLog.info("Resolve activity not found for dial phone");
                ComplianceManager.INSTANCE.setCallInProgress(false);
                return false;
            }
            NuovoCallStateHelper.INSTANCE.listenCallStateForEndCall();
            return true;
        } catch (Exception e) {
            AppLog.error(e, "Exception while dial phone");
            return false;
        }
    }

    public final boolean launchPhone() {
        try {
            launchPackage(DeviceUtils.INSTANCE.getDefaultDialerPackage(context()));
            return true;
        } catch (Exception e) {
            AppLog.error(e, "Exception while launching Phone app");
            Toast.makeText(Companion.instance().context(), R.string.nuovo_cannot_launch_phone, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public final boolean isLocked() {
        return super.isLockedInternal();
    }

    public final boolean isEnrolled() {
        return super.isEnrolledInternal$app_fullsdkRelease();
    }

    public final boolean isDeviceReadyForEnrollment() throws NuovoSdkException {
        return super.canEnrollDeviceNow();
    }

    @NotNull
    public final NUDeviceInfo getDeviceInfo() {
        return super.deviceInfoInternal();
    }

    @Nullable
    public final EnrollmentMode getPossibleEnrollmentMode() throws NuovoSdkException {
        return super.possibleEnrollmentModeInternal();
    }

    public final void enrollDevice(@Nullable Context context, @Nullable String enrollmentKey) throws NuovoSdkException {
        super.enrollDeviceInternal(context, enrollmentKey);
    }

    public final void onActivateDeviceAdmin(@NotNull String deviceAdminExplanationString) {
        try {
            if (isEnrolled()) {
                return;
            }
            DialogEventBridge.INSTANCE.onActivateDeviceAdmin(deviceAdminExplanationString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NotNull
    public final SDK_TYPE sdkType() {
        return ComplianceManager.INSTANCE.getSdkType$app_fullsdkRelease();
    }

    public final void onDeviceAdminActivationCancelled() {
        try {
            if (isEnrolled()) {
                return;
            }
            DialogEventBridge.INSTANCE.postEnrollmentEvent(EnrollmentStatus.ENROLLMENT_CANCELLED_BY_USER);
        } catch (Exception e) {
        }
    }

    @JvmStatic
    @NotNull
    public static final Nuovo instance() {
        return Companion.instance();
    }
}
