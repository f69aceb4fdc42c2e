package com.fenvelia.mobilock.nuovo.sdk.internal.event;

/**
 * The platform reported the enterprise licence as activated. Carries no data.
 */
public final class LicenseActivatedEvent {}
