package com.fenvelia.mobilock.nuovo.sdk.internal.policy;

import android.text.TextUtils;

import java.util.concurrent.Callable;

import k.q2.t.i0;

final class PolicyApplyTask implements Callable<Void> {

    final ComplianceManager owner;
    final String key;

    PolicyApplyTask(ComplianceManager owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    @o.f.a.e_2
    public final Void call() {
        // Any exception ends the loop, so the remaining targets are skipped, and the caller still
        // gets only null.
        try {
            CharSequence keyText = this.key;
            // A null or empty key applies nothing to any target.
            if (!TextUtils.isEmpty(keyText)) {
                for (String target : owner.getTargets()) {
                    // Knox handles the key when active, otherwise the default device handler if it is available.
                    if (owner.usesKnox()) {
                        KnoxLicenseInfo knoxInfo = ComplianceManager.getKnoxInfo(owner);
                        if (knoxInfo == null) {
                            i0.f();
                        }
                        knoxInfo.applyPolicy(this.key, target);
                    } else if (ComplianceManager.getDefaultDeviceInfo(owner) != null && ComplianceManager.getDefaultDeviceInfo(owner).isAvailable()) {
                        ComplianceManager.getDefaultDeviceInfo(owner).applyPolicy(this.key, target);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Void result; success and failure both return null.
        return null;
    }
}
