package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.commands.UploadLogsCommand;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Base64;

/**
 * Log upload: the push command nuovo.upload_logs finalises the current log file and uploads each
 * file; the backend stand-in receives zips whose entries hold the lines in plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void uploadLogsCommandSendsTheLinesToTheServer() throws Exception {
        EnrolledDevice phone = new EnrolledDevice();
        AppLog.i("upload me: line %d", 1);
        AppLog.i("upload me: line %d", 2);
        LogDevice.logsWritten();

        new UploadLogsCommand().execute(phone.app, new Bundle(), "7");

        EnrolledDevice.await(() -> received(phone, "upload me: line 2"));
        assertTrue(received(phone, "upload me: line 1"));
        // the sign-in's enrolment key and the token it gave stay out of them
        assertFalse(received(phone, "JOBS-1"));
        assertFalse(received(phone, AuthTokenManager.getToken()));
    }

    private static boolean received(EnrolledDevice phone, String line) {
        try {
            for (JsonObject upload : phone.device.logs.toArray(new JsonObject[0])) {
                byte[] zip = Base64.getDecoder().decode(upload.get("data").getAsString());
                if (LogDevice.unzip(new ByteArrayInputStream(zip)).contains(line)) return true;
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
