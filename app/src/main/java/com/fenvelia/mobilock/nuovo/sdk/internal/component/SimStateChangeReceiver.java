package com.fenvelia.mobilock.nuovo.sdk.internal.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.sync.SimSwapLockManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.SimState;

import io.reactivex.rxjava3.core.Single;

import java.util.concurrent.Callable;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = "\0\"\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\b\0\u0018\0 \u000b2\u00020\u0001:\u0001\u000bB\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0002J\u0018\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\tH\u0016J\u0018\u0010\n\u001a\u00020\u00042\u0006\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\tH\u0002\u00a8\u0006\f", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/internal/component/SimStateChangeReceiver;",
        "Landroid/content/BroadcastReceiver;", "()V", "onBootCompleted", "", "onReceive", "context",
        "Landroid/content/Context;", "intent", "Landroid/content/Intent;", "onSimStateChanged", "Companion",
        "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public final class SimStateChangeReceiver extends BroadcastReceiver {
    public static final Companion companion = new Companion(null);

    @Override
    public void onReceive(@NotNull final Context context, @NotNull final Intent intent) {
        Single.fromCallable(new Callable() {
            @Override
            public Object call() {
                handleAction();
                return Unit.INSTANCE;
            }

            public final void handleAction() {
                String action = intent.getAction();
                if (TextUtils.equals("android.intent.action.SIM_STATE_CHANGED", action)) {
                    SimStateChangeReceiver.this.onSimStateChanged(context, intent);
                } else if (TextUtils.equals("android.intent.action.BOOT_COMPLETED", action)) {
                    SimStateChangeReceiver.this.onBootCompleted();
                }
            }
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).ignoreElement().subscribe();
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
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            filter.addAction("android.intent.action.BOOT_COMPLETED");
            return filter;
        }
    }

    private void onSimStateChanged(Context context, Intent intent) {
        if (ShutDownReceiver.ShutDownState.isShuttingDown()) {
            AppLog.info("simstate : onSimStateChanged() - device is shutting down.");
            return;
        }
        String simState = intent.getStringExtra("ss");
        if (simState == null) {
            AppLog.info("simstate : onSimStateChanged() - sim state is NULL :(");
        } else if (TextUtils.equals(SimState.ABSENT.getValue(), simState) || TextUtils.equals(SimState.LOADED.getValue(), simState)) {
            SimSwapLockManager.INSTANCE.checkForSimSwapLock();
        }
    }

    private void onBootCompleted() {
        AppLog.info("simstate : action BOOT_COMPLETED received");
        SimSwapLockManager.INSTANCE.checkForSimSwapLock();
        ComplianceManager.INSTANCE.scheduleRequiredAlarms(true);
    }
}
