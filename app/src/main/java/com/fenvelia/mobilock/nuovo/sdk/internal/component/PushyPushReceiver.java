package com.fenvelia.mobilock.nuovo.sdk.internal.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvelia.mobilock.nuovo.sdk.internal.commands.CollapseKeysManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import io.reactivex.rxjava3.core.Single;

import java.util.concurrent.Callable;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\0\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0018\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nH\u0016R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/internal/component/PushyPushReceiver;",
        "Landroid/content/BroadcastReceiver;", "()V", "mKeysManager",
        "Lcom/fenvelia/mobilock/nuovo/sdk/internal/commands/CollapseKeysManager;", "onReceive", "", "context",
        "Landroid/content/Context;", "data", "Landroid/content/Intent;", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public final class PushyPushReceiver extends BroadcastReceiver {
    private CollapseKeysManager mKeysManager;

    public static final CollapseKeysManager getKeysManager(PushyPushReceiver receiver) {
        // Taken at the first push: the host may make the receiver before the SDK is initialised.
        if (receiver.mKeysManager == null) receiver.mKeysManager = CollapseKeysManager.Companion.getInstance();
        return receiver.mKeysManager;
    }

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent data) {
        AppLog.info("Received Push");
        // The push is handed to the keys manager on a background scheduler
        Single.fromCallable(new Callable() {
            @Override
            public Object call() {
                return dispatchIntent();
            }

            public final boolean dispatchIntent() {
                PushyPushReceiver.getKeysManager(PushyPushReceiver.this).dispatchMessage(data);
                return true;
            }
        }).ignoreElement().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe();
    }
}
