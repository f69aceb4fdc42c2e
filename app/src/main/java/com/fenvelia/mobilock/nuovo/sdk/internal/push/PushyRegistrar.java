/*
 * Fetches a device token from the Pushy service, retries failures with a growing delay, and can
 * clear the stored Pushy credentials. getToken checks availability, registers with Pushy, and
 * throws when no token comes back. retryWhen re-runs the chain while the attempts counter is under
 * five, and once retries run out the error becomes a null token. The attempts field is shared by
 * every getToken subscription on the same instance. It is reset to zero whenever a token, valid or
 * null, is emitted.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import kotlin.jvm.internal.Intrinsics;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.PushyAuthentication;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public final class PushyRegistrar extends PushRegistrar
{

	public static final PushyRegistrar.Companion companion = new PushyRegistrar.Companion();

	/**
	 * Counts failed registrations; its value also sets the retry delay in seconds.
	 */
	private int attempts;

	@Override
	@Nullable
	public Observable getToken(@Nullable final Context context)
	{
		return Observable.just(Boolean.valueOf(isAvailable(context))).map(new Func1()
		{

			@Nullable
			public final String call(Boolean flag)
			{
				AppLog.logFormat("Attempting to fetch Pushy token %d", new Object[] {
					Integer.valueOf(attempts + 1)
				});
				String token = null;
				if(!flag.booleanValue())
				{
					token = null;
				} else
				{
					try
					{
						// A lookup failure in getAppId throws inside this try and is handled like
						// a failed register call.
						Pushy.setAppId(getAppId(), Nuovo.Companion.instance().context());
						token = Pushy.register(context);
					} catch (Exception exception)
					{
						AppLog.logError(exception, "Failed to register via pushy");
						token = null;
					}
					if(token == null)
					{
						attempts = 1 + attempts;
						AppLog.logFormat("Token is null, throw error", new Object[0]);
						// Throwing here hands the error to retryWhen, which decides whether to try
						// again.
						throw new RuntimeException("Pushy token not found");
					}
					AppLog.logFormat("Found pushy token : %s", new Object[] {
						token
					});
				}
				return token;
			}

			@Override
			public Object call(Object obj)
			{
				return call((Boolean)obj);
			}

		}
		).retryWhen(new Func1()
		{

			// Retries with a delay growing by one second per attempt, until five attempts have failed
			public final Observable call(Observable observable)
			{
				return observable.flatMap(new Func1()
				{

					public final Observable call(Throwable throwable)
					{
						AppLog.logFormat((new StringBuilder()).append("retry when.. : ").append(attempts).toString(), new Object[0]);
						Observable retry;
						// The counter was already raised before the throw, so the waits before
						// each retry are 1, 2, 3 and 4 seconds; after the fifth failure attempts
						// is 5 and the error passes on.
						if(attempts < 5)
							retry = Observable.just(Boolean.valueOf(isAvailable(context))).delay((long)attempts * (long)1000, TimeUnit.MILLISECONDS);
						else
							retry = Observable.error(throwable);
						return retry;
					}

					@Override
					public Object call(Object obj)
					{
						return call((Throwable)obj);
					}

				}
				);
			}

			@Override
			public Object call(Object obj)
			{
				return call((Observable)obj);
			}

		}
		).onErrorResumeNext(new Func1()
		{

			@NotNull
			public final Observable call(Throwable throwable)
			{
				// Errors that outlast the retries stop here, so subscribers get a PushToken whose
				// token is null instead of an error.
				return Observable.just(null);
			}

			@Override
			public Object call(Object obj)
			{
				return call((Throwable)obj);
			}

		}
		).map(new Func1()
		{

			@NotNull
			public PushRegistrar.PushToken call(String token)
			{
				if(token == null)
					AppLog.log("Pushy token is null");
				else
					AppLog.log("Valid Pushy token found");
				// Resetting here makes the next getToken call count its failures from zero again.
				attempts = 0;
				return new PushRegistrar.PushToken(PushRegistrar.RegistrarType.PUSHY, token);
			}

			@Override
			public Object call(Object obj)
			{
				return call((String)obj);
			}

		}
		);
	}

	@Override
	@NotNull
	public Observable clearToken(@Nullable final Context context)
	{
		// fromCallable defers the clearing until subscription, and the Observable then emits true.
		Observable observable = Observable.fromCallable(new Callable()
		{

			public Boolean call()
			{
				PushyAuthentication.clearDeviceCredentials(context);
				return Boolean.valueOf(true);
			}

		}
		);
		Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable \u2026ials(context)\n\t\t\ttrue\n\t\t}");
		return observable;
	}

	@Override
	@Nullable
	public com.fenvelia.mobilock.nuovo.sdk.internal.push.PushRegistrar.RegistrarType getType()
	{
		return com.fenvelia.mobilock.nuovo.sdk.internal.push.PushRegistrar.RegistrarType.PUSHY;
	}

	@Override
	public boolean isAvailable(@Nullable Context context)
	{
		return true;
	}

	/**
	 * The Pushy app id, from the app manifest's "pushy_app_id" meta-data (a run sets it there).
	 */
	private static String getAppId() throws PackageManager.NameNotFoundException
	{
		Context context = Nuovo.Companion.instance().context();
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("pushy_app_id");
	}

	/**
	 * Static accessors that read and overwrite an instance's attempts counter from outside the
	 * instance.
	 */
	public static final int getAttempt(PushyRegistrar pushyregistrar)
	{
		return pushyregistrar.attempts;
	}

	public static final void setAttempt(PushyRegistrar pushyregistrar, int attempt)
	{
		pushyregistrar.attempts = attempt;
	}

	public PushyRegistrar()
	{
		attempts = 0;
	}

	public static final class Companion
	{
		private Companion()
		{
		}
	}
}
