/*
 * Gson ping body reporting lock state, a rooted flag set afterwards through setRooted, and whether
 * the app may post notifications.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import androidx.core.app.NotificationManagerCompat;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;

import com.google.gson.annotations.SerializedName;

public final class NuovoPingRequest {

    @SerializedName("locked")
    private boolean isLocked;

    /**
     * Stays false unless setRooted is called.
     */
    @SerializedName("rooted")
    private boolean rooted;

    @SerializedName("are_notifications_enabled")
    private boolean areNotificationsEnabled;

    public NuovoPingRequest(boolean isLocked) {
        this.isLocked = isLocked;

        // If the notification check throws, notifications are reported as enabled rather than
        // failing the ping.
        try {
            areNotificationsEnabled = NotificationManagerCompat.from(Nuovo.Companion.instance().context()).areNotificationsEnabled();
        } catch (Exception e) {
            areNotificationsEnabled = true;
        }
    }

    public final void setRooted(boolean rooted) {
        this.rooted = rooted;
    }
}
