package com.fenvelia.mobilock.nuovo.sdk.internal.policy;

import android.text.TextUtils;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;

final class PolicyApplyTask implements Callable<Void> {

    final ComplianceManager owner;
    final String key;

    PolicyApplyTask(ComplianceManager owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public final Void call() {
        CharSequence keyText = this.key;
        // A null or empty key applies nothing to any target.
        if (!TextUtils.isEmpty(keyText)) {
            for (String target : owner.getPERMISSIONS_FOR_NUOVO()) {
                // A target that fails is logged, and the remaining targets still get theirs.
                try {
                    // The device owner provider grants when usable, otherwise the platform provider once its licence is active.
                    if (owner.canUseDo()) {
                        RestrictionProvider knoxInfo = ComplianceManager.getKnoxInfo(owner);
                        if (knoxInfo == null) {
                            Intrinsics.throwNpe();
                        }
                        knoxInfo.grantPermission(this.key, target);
                    } else if (ComplianceManager.getDefaultDeviceInfo(owner) != null && ComplianceManager.getDefaultDeviceInfo(owner).isLicenseActivated()) {
                        ComplianceManager.getDefaultDeviceInfo(owner).grantPermission(this.key, target);
                    }
                } catch (Exception e) {
                    AppLog.error(e, "Exception while granting %s", target);
                }
            }
        }
        // Void result: the Completable that runs this task only waits for it to end.
        return null;
    }
}
