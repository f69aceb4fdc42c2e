package com.fenvelia.mobilock.nuovo.sdk.internal.event;

/**
 * Posted on the SDK's bus when the connection state kept by ConnectionManager changes; carries no
 * data.
 */
public final class ConnectivityChangedEvent {}
