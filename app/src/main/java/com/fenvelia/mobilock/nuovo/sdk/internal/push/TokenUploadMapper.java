/*
 * Maps each push token to the Observable of server responses returned by the manager's
 * syncPushToken, doing the same work as TokenSubmitMapper.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * Map a token to an upload operation to the server
 */
final class TokenUploadMapper implements Func1<PushRegistrar.PushToken, Observable<Response<?>>> {

	final PushRegistrationManager manager;

	TokenUploadMapper(PushRegistrationManager pushregistrationmanager) {
		manager = pushregistrationmanager;
	}
	
	@NotNull
	public final Observable<Response<?>> call(PushRegistrar.PushToken pushtoken)
	{
		return manager.syncPushToken(pushtoken);
	}
}
