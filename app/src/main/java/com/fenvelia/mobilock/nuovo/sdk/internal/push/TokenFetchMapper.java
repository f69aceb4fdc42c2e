package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps the result of the previous step to fetching the push token
 */
final class TokenFetchMapper implements Func1<Boolean, Observable<PushRegistrar.PushToken>> {

	final PushRegistrationManager manager;

	TokenFetchMapper(PushRegistrationManager pushregistrationmanager) {
		manager = pushregistrationmanager;
	}
	
	/**
	 * The incoming flag is ignored; the token is fetched whatever the previous step emitted,
	 * including false or null.
	 */
	@NotNull 
	public final Observable<PushRegistrar.PushToken> call(Boolean flag)
	{
		return manager.getPushTokenObservable();
	}
}
