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

import k.q2.t.i0;

/**
 * Handles home screen speed dial actions: refresh, log extraction and log upload. Any other action
 * id does nothing.
 */
final class HomeSpeedDialListener implements SpeedDialView.OnActionSelectedListener {

    final NuovoHomeScreen screen;

    @Override
    public final boolean onActionSelected(SpeedDialActionItem actionItem) {

        // No action runs until the device is authenticated. The user gets a toast instead, and the
        // handler returns false.
        if (!AuthTokenManager.INSTANCE.isAuthenticated()) {
            Toast.makeText(Nuovo.Companion.instance().context(),
                    "Uh Oh!! It seems the device is not setup yet.",
                    Toast.LENGTH_SHORT).show();

            SpeedDialView speedDial = this.screen.speedDial;
            if (speedDial == null) {
                i0.f();
            }
            speedDial.a(true);
            return false;
        }

        i0.a(actionItem, "actionItem");

        int actionId = actionItem.f();
        if (actionId == R.id.speed_refresh) {

            try {
                // The connectivity check only reveals the network view. Any exception here is
                // swallowed, so the refresh below runs whether or not the device is online.
                if (!NuovoHomeScreen.access$getConnectionManager$p(screen).isConnected()) {

                    View networkView = screen.networkView;
                    if (networkView == null) {
                        i0.f();
                    }
                    if (networkView.getVisibility() != View.VISIBLE) {
                        networkView = screen.networkView;
                        if (networkView == null) {
                            i0.f();
                        }
                        networkView.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception ignored) {}

            EventBus.INSTANCE.refresh();
        } else if (actionId == R.id.speed_extract_logs) {
            // Extract passes true and upload passes false. With no uploader instance the request
            // is skipped, but the toast still shows.
            FileTree fileTree = LogFileUploader.Companion.getInstance();
            if (fileTree != null) {
                fileTree.requestAllFiles(true);
            }
            Toast.makeText(Nuovo.Companion.instance().context(), "Extracting Logs...", Toast.LENGTH_SHORT).show();
        } else if (actionId == R.id.speed_upload_logs) {
            FileTree upfileTree = LogFileUploader.Companion.getInstance();
            if (upfileTree != null) {
                upfileTree.requestAllFiles(false);
            }
            Toast.makeText(Nuovo.Companion.instance().context(), "Uploading Logs...", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    HomeSpeedDialListener(NuovoHomeScreen screen) {
        this.screen = screen;
    }
}
