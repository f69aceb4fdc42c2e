package com.fenvelia.mobilock.nuovo.sdk.internal.models;

/**
 * One pending job in the list the pending-messages call returns. Nothing reads its fields.
 */
public final class GcmPullResponse {
}
