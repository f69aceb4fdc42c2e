package com.fenvelia.mobilock.nuovo.sdk;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0004\n\u0002\u0010\u0002\n\u0002\b\r\b\u0086\u0001\u0018\0 \u00162\b\u0012\u0004\u0012\u00020\u00000\u0001:\u0001\u0016B\u0017\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0006\u0010\b\u001a\u00020\u0003J\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005J\u000e\u0010\t\u001a\u00020\n2\u0006\u0010\b\u001a\u00020\u0003J\u0010\u0010\u000b\u001a\u00020\n2\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0007\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0j\u0002\b\fj\u0002\b\rj\u0002\b\u000ej\u0002\b\u000fj\u0002\b\u0010j\u0002\b\u0011j\u0002\b\u0012j\u0002\b\u0013j\u0002\b\u0014j\u0002\b\u0015\u00a8\u0006\u0017", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/EnrollmentStatus;", "", "mCode", "", "description", "", "(Ljava/lang/String;IILjava/lang/String;)V", "mDescription", "code", "setCode", "", "setDescription", "IN_PROGRESS", "DEVICE_NOT_SUPPORTED", "NOT_READY_FOR_INLINE_ENROLLMENT", "FAILED", "WAITING_FOR_DEVICE_ADMIN", "KNOX_ACTIVATION_IN_PROGRESS", "KNOX_ACTIVATION_COMPLETE", "ENROLLED", "ENROLLMENT_CANCELLED_BY_USER", "DEVICE_DELETED", "Companion", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public enum EnrollmentStatus {
    IN_PROGRESS(1, "STARTED"),
    DEVICE_NOT_SUPPORTED(1001, "ENROLLMENT NOT SUPPORTED"),
    NOT_READY_FOR_INLINE_ENROLLMENT(1002, "NOT_READY_FOR_INLINE_ENROLLMENT"),
    FAILED(-1, "RUNTIME REASON"),
    WAITING_FOR_DEVICE_ADMIN(1003, "KNOX_ACTIVATION"),
    KNOX_ACTIVATION_IN_PROGRESS(1004, "KNOX_ACTIVATION"),
    KNOX_ACTIVATION_COMPLETE(1005, "KNOX_ACTIVATION"),
    ENROLLED(1006, "SUCCESS"),
    ENROLLMENT_CANCELLED_BY_USER(1007, "Enrollment Cancelled by User"),
    DEVICE_DELETED(1008, "DEVICE_DELETED");

    public static final int CHECKIN_FAILED = 2002;
    public static final Companion Companion = new Companion(null);
    public static final int KNOX_ACTIVATION_FAILED = 2003;
    public static final int NO_INTERNET = 2001;
    public static final int UNKNOWN = 2000;
    private int mCode;
    private String mDescription;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    EnrollmentStatus(int i, String str) {
        this.mCode = i;
        this.mDescription = str;
    }

    public final int code() {
        return this.mCode;
    }

    @Nullable
    public final String description() {
        return this.mDescription;
    }

    public final void setCode(int i) {
        this.mCode = i;
    }

    public final void setDescription(@Nullable String description) {
        this.mDescription = description;
    }
}
