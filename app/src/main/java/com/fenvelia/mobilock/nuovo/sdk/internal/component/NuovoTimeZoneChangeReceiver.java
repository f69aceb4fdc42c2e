package com.fenvelia.mobilock.nuovo.sdk.internal.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

import app.scheduler.LockScheduleManager;

@Metadata(bv = {1, 0, 3}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b\0\u0018\0 \t2\u00020\u0001:\u0001\tB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0018\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\bH\u0016\u00a8\u0006\n", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/internal/component/NuovoTimeZoneChangeReceiver;",
        "Landroid/content/BroadcastReceiver;", "()V", "onReceive", "", "context", "Landroid/content/Context;", "intent",
        "Landroid/content/Intent;", "Companion", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public final class NuovoTimeZoneChangeReceiver extends BroadcastReceiver {
    public static final Companion companion = new Companion(null);

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        if (!TextUtils.isEmpty(AuthTokenManager.INSTANCE.getToken())) {
            try {
                LockScheduleManager.INSTANCE.onTimeZoneChanged(intent.getStringExtra(Intent.EXTRA_TIMEZONE));
            } catch (Exception e) {
                // A failed time zone update is ignored
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        @NotNull
        public final IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.TIMEZONE_CHANGED");
            return filter;
        }
    }
}
