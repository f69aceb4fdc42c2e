/*
 * Turns a chosen push registrar into its token stream by calling getToken with the manager's
 * context.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push;


import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.functions.Func1;

/**
 * Map a push registration to a request for push token.
 */
final class TokenRequestMapper implements Func1<PushRegistrar, Observable<PushRegistrar.PushToken>> {

	final PushRegistrationManager manager;
	
	@Nullable
	public final Observable<PushRegistrar.PushToken> call(PushRegistrar pushregistrar)
	{
		AppLog.log("PRS - Getting the Token");
		// The context comes from the manager's weak reference and may be null; getToken accepts a
		// null context.
		return pushregistrar.getToken(manager.getContextWeakReference().get());
	}
	
	TokenRequestMapper(PushRegistrationManager pushregistrationmanager){
		manager = pushregistrationmanager;
	}
}
