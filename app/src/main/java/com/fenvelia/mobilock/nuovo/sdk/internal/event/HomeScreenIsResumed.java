package com.fenvelia.mobilock.nuovo.sdk.internal.event;

/**
 * Posted by the launcher when it comes to the front; the lock home screen, while it runs, takes it.
 * Carries no data.
 */
public final class HomeScreenIsResumed {}
