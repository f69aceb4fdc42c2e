package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;

/**
 * Log extraction: requestAllFiles(true), as the speed dial's "extract" calls it, writes a zip under
 * the external NU-LOGS folder holding the lines in plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class LogExtractTest {

    @Test
    public void extractWritesTheLinesIntoAZipOnExternalStorage() throws Exception {
        EnrolledDevice.await(EnrolledDevice::started);
        // a phone's shared storage, as it is mounted on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppLog.i("extract me: %s", "the line");
        LogDevice.logsWritten();

        LogFileUploader.Companion.getInstance().requestAllFiles(true);

        File folder = new File(Environment.getExternalStorageDirectory(), "NU-LOGS");
        EnrolledDevice.await(() -> extracted(folder, "extract me: the line"));
    }

    private static boolean extracted(File folder, String line) {
        File[] zips = folder.listFiles();
        if (zips == null) return false;
        for (File zip : zips) {
            try (FileInputStream in = new FileInputStream(zip)) {
                if (LogDevice.unzip(in).contains(line)) return true;
            } catch (Exception stillWriting) {
                // the export is still writing it
            }
        }
        return false;
    }
}
