/*
 * Empty marker event whose type alone carries its meaning.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.event;

public final class NetworkFailureEvent {}
