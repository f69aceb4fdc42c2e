/*
 * Turns a push token into the manager's syncPushToken call, so the stream of server responses
 * takes the token's place in the chain; the mapper holds no state except the manager it wraps.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * Map a raw token to an submit operation to the server.
 */
final class TokenSubmitMapper implements Func1<PushRegistrar.PushToken, Observable<Response<?>>> {

	final PushRegistrationManager manager;

	TokenSubmitMapper(PushRegistrationManager pushregistrationmanager) {
		manager = pushregistrationmanager;
	}
	
	@NotNull
	public final Observable<Response<?>> call(PushRegistrar.PushToken pushtoken)
	{
		return manager.syncPushToken(pushtoken);
	}
}
