/*
 * Handles a selection in the home screen's speed-dial menu. The device must be authenticated
 * first; if it is not, a toast is shown, the dial closes and nothing else happens. Once
 * authenticated, the selected item's id picks the action: a refresh through the event bus, or a
 * request to the log file tree to extract or upload all log files.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities;

import android.view.View;
import android.widget.Toast;

import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.R;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.EventBus;
import com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto.LogFileUploader;
import com.fenvelia.mobilock.nuovo.sdk.internal.logfile.FileTree;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ConnectionManager;

import kotlin.jvm.internal.Intrinsics;

final class HomeSpeedDialListener implements SpeedDialView.OnActionSelectedListener {

    final NuovoHomeScreen screen;

    @Override
    public final boolean onActionSelected(SpeedDialActionItem actionItem) {

        if (!AuthTokenManager.INSTANCE.isAuthenticated()) {
            Toast.makeText(Nuovo.Companion.instance().context(),
                    "Uh Oh!! It seems the device is not setup yet.",
                    Toast.LENGTH_SHORT).show();

            SpeedDialView speedDial = this.screen.speedDial;
            if (speedDial == null) {
                Intrinsics.throwNpe();
            }
            speedDial.close(true);
            return false;
        }

        // Reached only when authenticated; a null actionItem throws here.
        Intrinsics.checkParameterIsNotNull(actionItem, "actionItem");

        int actionId = actionItem.getId();
        if (actionId == R.id.speed_refresh) {

            // Any exception while checking connectivity or showing the network view is swallowed,
            // so the refresh below still runs.
            try {
                if (!ConnectionManager.INSTANCE.isOnline()) {

                    View networkView = screen.networkView;
                    if (networkView == null) {
                        Intrinsics.throwNpe();
                    }
                    if (networkView.getVisibility() != View.VISIBLE) {
                        networkView = screen.networkView;
                        if (networkView == null) {
                            Intrinsics.throwNpe();
                        }
                        networkView.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception ignored) {}

            // The refresh is requested whether or not the device is online.
            EventBus.INSTANCE.refresh();
        } else if (actionId == R.id.speed_extract_logs) {
            // true asks for extraction and false for upload. When no uploader instance exists, the
            // request is skipped but the toast is still shown.
            FileTree fileTree = LogFileUploader.Companion.getInstance();
            if (fileTree != null) {
                fileTree.requestAllFiles(true);
            }
            Toast.makeText(Nuovo.Companion.instance().context(), "Extracting Logs...", Toast.LENGTH_SHORT).show();
        } else if (actionId == R.id.speed_upload_logs) {
            FileTree fileTree = LogFileUploader.Companion.getInstance();
            if (fileTree != null) {
                fileTree.requestAllFiles(false);
            }
            Toast.makeText(Nuovo.Companion.instance().context(), "Uploading Logs...", Toast.LENGTH_SHORT).show();
        }

        // Returning false tells the speed-dial library not to keep the dial open after the action;
        // an unknown id returns the same way with no action.
        return false;
    }

    HomeSpeedDialListener(NuovoHomeScreen screen) {
        this.screen = screen;
    }
}
