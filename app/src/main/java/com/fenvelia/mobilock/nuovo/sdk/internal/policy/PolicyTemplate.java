package com.fenvelia.mobilock.nuovo.sdk.internal.policy;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

@Metadata(bv = {1, 0, 3}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010#\n\u0002\b\u0007\b\u00c0\u0002\u0018\u00002\u00020\u0001:\u0002\u0011\u0012B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R&\u0010\u0003\u001a\u000e\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\u00060\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0007\u0010\b\"\u0004\b\t\u0010\nR \u0010\u000b\u001a\b\u0012\u0004\u0012\u00020\u00060\fX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\r\u0010\u000e\"\u0004\b\u000f\u0010\u0010\u00a8\u0006\u0013", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/internal/policy/PolicyTemplate;",
        "", "()V", "ALL_POLICY_TEMPLATE", "Ljava/util/HashMap;",
        "Lcom/fenvelia/mobilock/nuovo/sdk/internal/policy/PolicyTemplate$POLICY_CONST;",
        "Lcom/fenvelia/mobilock/nuovo/sdk/internal/policy/PolicyTemplate$Policy;", "getALL_POLICY_TEMPLATE",
        "()Ljava/util/HashMap;", "setALL_POLICY_TEMPLATE", "(Ljava/util/HashMap;)V", "ENROLLMENT_TEMPLATE", "",
        "getENROLLMENT_TEMPLATE", "()Ljava/util/Set;", "setENROLLMENT_TEMPLATE", "(Ljava/util/Set;)V", "POLICY_CONST",
        "Policy", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public final class PolicyTemplate {
    public static final PolicyTemplate INSTANCE = new PolicyTemplate();
    @org.jetbrains.annotations.NotNull
    private static Set<Policy> enrollmentTemplate = new HashSet(3);
    @org.jetbrains.annotations.NotNull
    private static HashMap<POLICY_CONST, Policy> allPolicyTemplate = new HashMap(3);

    private PolicyTemplate() {
    }

    @org.jetbrains.annotations.NotNull
    public final Set<Policy> getENROLLMENT_TEMPLATE() {
        return enrollmentTemplate;
    }

    public final void setENROLLMENT_TEMPLATE(@org.jetbrains.annotations.NotNull Set<Policy> set) {
        enrollmentTemplate = set;
    }

    @org.jetbrains.annotations.NotNull
    public final HashMap<POLICY_CONST, Policy> getALL_POLICY_TEMPLATE() {
        return allPolicyTemplate;
    }

    public final void setALL_POLICY_TEMPLATE(@org.jetbrains.annotations.NotNull HashMap<POLICY_CONST, Policy> hashMap) {
        allPolicyTemplate = hashMap;
    }

    static {
        enrollmentTemplate.add(new Policy(POLICY_CONST.ENABLE_SAFE_MODE, false));
        enrollmentTemplate.add(new Policy(POLICY_CONST.ENABLE_USB_DEBUGGING, false));
        enrollmentTemplate.add(new Policy(POLICY_CONST.ENABLE_USB_STORAGE, false));
        for (POLICY_CONST policyFlag : POLICY_CONST.values()) {
            allPolicyTemplate.put(policyFlag, new Policy(policyFlag, false));
        }
    }

    public static final class Policy {
        private final POLICY_CONST flag;
        private boolean enabled;
        private Bundle extras;

        @org.jetbrains.annotations.NotNull
        public final POLICY_CONST getFlag() {
            return this.flag;
        }

        public Policy(@org.jetbrains.annotations.NotNull POLICY_CONST flag, boolean enabled) {
            this.flag = flag;
            this.enabled = enabled;
        }

        public final boolean getEnabled() {
            return this.enabled;
        }

        public final void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public final void setExtras(@org.jetbrains.annotations.Nullable Bundle bundle) {
            this.extras = new Bundle(bundle);
        }

        @org.jetbrains.annotations.Nullable
        public final Bundle getExtras() {
            return this.extras;
        }

        @Override
        public boolean equals(@org.jetbrains.annotations.Nullable Object obj) {
            String name = this.flag.name();
            if (obj == null) {
                Intrinsics.throwNpe();
            }
            return TextUtils.equals(name, ((Policy) obj).flag.name());
        }

        @Override
        public int hashCode() {
            return this.flag.name().hashCode();
        }
    }

    public enum POLICY_CONST {
        ENABLE_SAFE_MODE,
        ENABLE_USB_DEBUGGING,
        ENABLE_USB_STORAGE,
        ENABLE_FACTORY_RESET,
        ENABLE_STATUS_BAR,
        ALLOW_OUTGOING_CALLS,
        ALLOW_RX_TX_SMS,
        ENABLE_ADD_USER,
        ENABLE_FUN,
        ENABLE_SYSTEM_ERROR_DIALOGS,
        ENABLE_SYSTEM_WINDOWS,
        ENABLE_FRP,
        ENABLE_ACCOUNT_CREATION,
        ENABLE_KEYGUARD,
        ALLOW_RECENT_KEY,
        BLOCK_PACKAGE_UNINSTALLATION,
        ALLOW_ADMIN_TOGGLE,
        ALLOW_GOOGLE_ASSISTANT,
        ENABLE_ADVANCE_FRP
    }
}
