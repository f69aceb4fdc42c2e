package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;

import rx.functions.Func1;

/**
 * Marks the current token as un-synced when the previous step emits true
 */
final class ClearSyncedFlag implements Func1<Boolean, Boolean> {

	final PushRegistrationManager manager;

	ClearSyncedFlag(PushRegistrationManager pushregistrationmanager) {
		manager = pushregistrationmanager;
	}

	@Override
	@Nullable 
	public final Boolean call(@Nullable Boolean flag)
	{
		// Only an exact true clears the flag; false and null pass through untouched. The value is
		// returned as given so later steps still see it.
		if(Intrinsics.areEqual(flag, Boolean.valueOf(true)))
			manager.setTokenSynced(false);
		return flag;
	}
}
