/*
 * Handles the nuovo.upload_logs push job by asking the log uploader to request every log file.
 * Both overloads behave the same way and ignore the context, the payload and the job type. When
 * LogFileUploader returns no instance, nothing happens and dispatch still acks the job.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvelia.mobilock.nuovo.sdk.internal.logfile.FileTree;
import com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto.LogFileUploader;

public final class UploadLogsCommand implements Command {
    @Override
    public void execute(Context context, Bundle data, String jobType) {
        FileTree tree = LogFileUploader.Companion.getInstance();
        if (tree != null) {
            tree.requestAllFiles(false);
        }
    }

    @Override
    public void execute(Context context, Intent data, String jobType) {
        FileTree tree = LogFileUploader.Companion.getInstance();
        if (tree != null) {
            tree.requestAllFiles(false);
        }
    }
}
