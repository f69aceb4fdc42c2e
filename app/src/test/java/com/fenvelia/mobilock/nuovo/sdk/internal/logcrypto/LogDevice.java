package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.logfile.LogFileManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** What the log tests share besides the signed-in device of {@link EnrolledDevice}. */
public final class LogDevice {

    /**
     * Waits until the log file thread has written every line logged so far, as it has long before
     * a push or the user asks for the logs (that request goes ahead of lines still queued).
     */
    public static void logsWritten() throws Exception {
        Field manager = LogFileManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        new Handler(((LogFileManager) manager.get(null)).getLooper()).post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** All the entries of a zip, as text. */
    public static String unzip(InputStream in) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                zip.transferTo(out);
                text.append(out.toString(StandardCharsets.UTF_8.name()));
            }
        }
        return text.toString();
    }
}
