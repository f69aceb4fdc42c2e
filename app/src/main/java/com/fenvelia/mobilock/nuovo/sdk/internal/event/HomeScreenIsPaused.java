package com.fenvelia.mobilock.nuovo.sdk.internal.event;

/**
 * Posted (sticky) when the lock home screen goes to the background, so that the launcher brings it
 * back; carries no data.
 */
public final class HomeScreenIsPaused {}
