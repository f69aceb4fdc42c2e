package com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.fenvelia.mobilock.nuovo.sdk.R;
import com.fenvelia.mobilock.nuovo.sdk.internal.event.MessageEvent;
import com.fenvelia.mobilock.nuovo.sdk.internal.sync2.MessagesFragment;

import java.util.HashMap;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Metadata(bv = {1, 0, 3}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0002J\u0012\u0010\u0005\u001a\u00020\u00042\b\u0010\u0006\u001a\u0004\u0018\u00010\u0007H\u0014J\u0017\u0010\b\u001a\u00020\u00042\b\u0010\t\u001a\u0004\u0018\u00010\nH\u0001\u00a2\u0006\u0002\b\u000b\u00a8\u0006\f", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/internal/ui/activities/NuovoRemindersActivity;", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/ui/activities/NUBaseActivity;", "()V", "initializeMsgFragment", "", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onEventMainThread", "event", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/events/MessageReceived;", "onEventMainThread$app_fullsdkRelease", "app_fullsdkRelease"}, k = 1, mv = {1, 1, 16})
public final class NuovoRemindersActivity extends NUBaseActivity {
    // views already looked up, keyed by id
    private HashMap viewCache;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reminders_activity);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.message_container, new MessagesFragment()).commit();
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public final void onEventMainThread$app_fullsdkRelease(@Nullable MessageEvent event) {
    }

    public NuovoRemindersActivity() {
    }
}
