package com.fenvelia.mobilock.nuovo.sdk.internal.event;

/**
 * Posted (sticky) by the home screen when it pauses; the launcher then brings it back.
 */
public final class HomeScreenIsPaused {}
