/*
 * Holds the job-type strings that arrive in push messages under the job_type key.
 * CollapseKeysManager maps several of these values to the Command that runs them, and the private
 * constructor leaves INSTANCE as the only instance.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.commands;

public final class Actions {
    public static final Actions INSTANCE = new Actions();
    public static final String awake = "nuovo.awake";
    public static final String deleteDevice = "nuovo.delete_device";
    public static final String emmFactoryReset = "nuovo.emm_factory_reset";
    public static final String emmGoogleToken = "nuovo.emm_google_token";
    public static final String message = "nuovo.message";
    public static final String migrateToAfw = "nuovo.migrate_to_afw";
    public static final String settingsChanged = "nuovo.settings_changed";
    public static final String uploadDiagnostics = "nuovo.upload_diagnostics";
    public static final String uploadLogs = "nuovo.upload_logs";

    private Actions() {
    }
}
