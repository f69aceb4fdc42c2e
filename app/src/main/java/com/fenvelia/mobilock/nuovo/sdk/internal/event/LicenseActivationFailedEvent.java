package com.fenvelia.mobilock.nuovo.sdk.internal.event;

/**
 * The platform refused or failed the enterprise licence activation. Carries no data.
 */
public final class LicenseActivationFailedEvent {}
