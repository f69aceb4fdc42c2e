package com.fenvelia.mobilock.nuovo.sdk.internal.event;

/**
 * The server confirmed the check-in: the device is enrolled. Carries no data.
 */
public final class ConfirmCheckInEvent {}
