/*
 * Re-checks compliance when accounts change, through either the account-removed broadcast or the
 * accounts-updated callback. Both entry points do the same thing, and createIntentFilter supplies
 * the filter for the broadcast path.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.component;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager;

import org.jetbrains.annotations.NotNull;

public final class AccountRemovedReceiver extends BroadcastReceiver implements OnAccountsUpdateListener {
    @NotNull
    public final IntentFilter createIntentFilter() {
        return new IntentFilter("android.accounts.action.ACCOUNT_REMOVED");
    }

    @Override
    public void onAccountsUpdated(@NotNull Account[] accounts) {
        // The check runs only while authenticated; otherwise the event is dropped, not queued for
        // later.
        if (AuthTokenManager.INSTANCE.isAuthenticated()) {
            ComplianceManager.INSTANCE.checkCompliance();
        }
    }

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        if (AuthTokenManager.INSTANCE.isAuthenticated()) {
            ComplianceManager.INSTANCE.checkCompliance();
        }
    }
}
