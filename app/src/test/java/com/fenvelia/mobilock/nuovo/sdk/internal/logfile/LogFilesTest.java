/*
 * Checks that the file logging tree writes encrypted rolling log files under filesDir/logs and
 * that they decrypt back with the same key. Each test makes a KeyedFileTree, which starts the
 * static LogFileManager if none is running. awaitIdle posts a marker on the manager's looper so
 * that every earlier write is handled before the test asserts. stopManager disposes the manager
 * and clears its static field, so the next tree starts a fresh one. Files are read back through
 * CryptoUtils with the test's key, and the tests check the file level, line cut, rolling, pruning,
 * console splitting and the upload timer against the decrypted text and the file names.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.logfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.LogChannel;
import com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto.CryptoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

/**
 * Log lines reach the encrypted rolling files under filesDir/logs and read back.
 */
// the SDK is not started: these tests need none of it
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {
    /**
     * Matches the start of each file entry: a newline, a timestamp with milliseconds, a hyphen and
     * the opening bracket of the level, as in "\n<yyyy-mm-dd hh:mm:ss.mmm>-[INFO]". Counting its
     * matches counts entries.
     */
    private static final Pattern ENTRY = Pattern.compile("\n\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}-\\[");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One key per test instance: every tree and every decrypt call in a test uses it, so files
     * written by one manager still read back after that manager is replaced.
     */
    private final SecretKey key = CryptoUtils.INSTANCE.generateKey();

    /** A file tree as the SDK plants one: its key, and the generated device header. */
    static final class KeyedFileTree extends FileTree {
        /**
         * Returned by getEncryptionKey, so the manager encrypts with the key the test decrypts
         * with.
         */
        private final SecretKey key;
        /**
         * Holds the externalMemory flag of the last handleFiles call and stays null until the
         * manager hands files over. It is volatile because the manager's thread writes it and the
         * test thread reads it.
         */
        volatile Boolean external;

        KeyedFileTree(Context context, SecretKey key) {
            super(context);
            this.key = key;
        }

        @Override
        public void handleFiles(File[] files, boolean externalMemory) {
            external = externalMemory;
        }

        @Override
        public String getLogHeader() {
            return "";
        }

        @Override
        public SecretKey getEncryptionKey() {
            return key;
        }
    }

    /** Ends the manager as a process end would, so that the next tree starts a new one. */
    @After
    public void stopManager() throws Exception {
        LogFileManager manager = (LogFileManager) managerField().get(null);
        // Called inside some tests and again after each one; once the field is null, a later call
        // does nothing.
        if (manager != null) {
            manager.dispose();
            managerField().set(null, null);
        }
    }

    private static Field managerField() throws Exception {
        // The field is read and cleared through reflection, and setAccessible allows that whatever
        // its visibility.
        Field instance = LogFileManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    @Test
    public void appLogLinesAreWrittenEncryptedAndReadBackAfterRestart() throws Exception {
        KeyedFileTree tree = new KeyedFileTree(context, key);
        AppLog.addLogAdapter(tree);
        AppLog.addLogAdapter(new ConsoleTree());
        AppLog.setTag("NU:: ");
        // Lets the manager finish the work posted while the tree was being made, before any line
        // is logged.
        awaitIdle();

        AppLog.log("Initialising %s", "Core Components");
        // Debug goes to the console tree only: the asserts below find it in ShadowLog under the
        // tag but not in the file.
        AppLog.d("only on the console");
        // With a throwable, the file holds the message and then, on the next line, the exception's
        // class and message.
        AppLog.error(new IllegalStateException("boom"), "sync failed");
        awaitIdle();
        // a new process: the manager ends, starts again and keeps the files readable with the key
        stopManager();

        File[] files = logFiles();
        // The three calls fit in the first file, which the Start marker numbers 0.
        assertEquals(1, files.length);
        String first = decrypt(files[0]);
        assertTrue(first.startsWith("==Start (0)==\n"));
        assertTrue(first.contains("[INFO] NU:: : Initialising Core Components"));
        assertTrue(first.contains("[ERROR] NU:: : sync failed\njava.lang.IllegalStateException: boom"));
        assertFalse(first.contains("only on the console"));
        assertTrue(ShadowLog.getLogsForTag("NU:: ").stream().anyMatch(l -> l.msg.equals("only on the console")));

        // Same key, new manager: its line may land in a new file, so every file is decrypted and
        // joined below.
        tree = new KeyedFileTree(context, key);
        AppLog.addLogAdapter(tree);
        awaitIdle();
        AppLog.log("after restart");
        awaitIdle();
        stopManager();

        files = logFiles();
        StringBuilder all = new StringBuilder();
        for (File file : files) {
            all.append(decrypt(file));
        }
        // Three entries are expected: "Initialising", "sync failed" and "after restart". The debug
        // line never reaches the file.
        assertTrue(ENTRY.matcher(all).results().count() >= 3);
        // ENTRY's pattern ends in "\\[", so appending "INFO\\]" requires the new line to open a
        // full entry rather than just appear somewhere in the text.
        assertTrue(Pattern.compile(ENTRY.pattern() + "INFO\\] NU:: : after restart").matcher(all).find());
        assertTrue(all.toString().contains("Initialising Core Components"));
    }

    @Test
    public void levelsRollingAndPruningFollowTheSetSizes() throws Exception {
        File logs = new File(context.getFilesDir(), "logs");
        // Ten 1 MiB files whose names sort before the tree's own, 10 MiB in all, are in place
        // before the manager starts.
        logs.mkdirs();
        byte[] mib = new byte[1024 * 1024];
        for (int day = 1; day <= 10; day++) {
            java.nio.file.Files.write(new File(logs, String.format("2000-01-%02d-000.log", day)).toPath(), mib);
        }
        KeyedFileTree tree = new KeyedFileTree(context, key);
        awaitIdle();

        // DEBUG is below the file level; the assert at the end shows the line is dropped.
        tree.println(Log.DEBUG, "below the file level", null, LogChannel.ANY);
        tree.println(Log.WARN, "kept", null, LogChannel.ANY);
        // The file keeps only the first 4000 characters of each 5000-character line, so 270 lines
        // give about 270 × 4000 = 1,080,000 characters. That is over 1 MiB (1,048,576), which
        // rolls the log into a second file.
        char[] chunk = new char[5000];
        Arrays.fill(chunk, 'x');
        String longLine = new String(chunk);
        for (int i = 0; i < 270; i++) {
            tree.println(Log.INFO, longLine, null, LogChannel.ANY);
        }
        awaitIdle();
        stopManager();

        List<String> names = new ArrayList<>();
        for (File file : logFiles()) {
            names.add(file.getName());
        }
        // over 10 MiB in all when the second file opens: the two oldest go
        assertFalse(names.contains("2000-01-01-000.log"));
        assertFalse(names.contains("2000-01-02-000.log"));
        // Pruning stops after the two oldest files: the third oldest is still there.
        assertTrue(names.contains("2000-01-03-000.log"));
        // The files the tree wrote are those without the seeded prefix. Sorting by name puts the
        // first roll first.
        File[] today = logs.listFiles((dir, name) -> !name.startsWith("2000"));
        Arrays.sort(today);
        assertEquals(2, today.length);
        assertTrue(today[0].getName().endsWith("-000.log"));
        assertTrue(today[0].length() > 1024 * 1024);
        String full = decrypt(today[0]);
        assertTrue(full.contains("[WARN] "));
        assertFalse(full.contains("below the file level"));
        // The first file was closed when it rolled, so it ends with the End marker and the second
        // file's Start marker counts up to 1.
        assertTrue(full.endsWith("==End==\n"));
        assertFalse(full.contains(longLine));
        assertTrue(full.contains(longLine.substring(0, 4000)));
        assertTrue(decrypt(today[1]).startsWith("==Start (1)==\n"));

        // the console splits what logcat would cut: 9000 characters go out as 4000, 4000, 1000
        char[] console = new char[9000];
        Arrays.fill(console, 'y');
        new ConsoleTree().println(Log.INFO, new String(console), null, LogChannel.ANY);
        List<Integer> parts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("yyy")) {
                parts.add(item.msg.length());
            }
        }
        assertEquals(Arrays.asList(4000, 4000, 1000), parts);
    }

    @Test
    public void uploadTimerUploadsTheFilesWhenDue() throws Exception {
        KeyedFileTree tree = new KeyedFileTree(context, key);
        awaitIdle();
        // Moving the clock on two minutes makes the timer due; awaitIdle then waits until the
        // manager's thread has run it.
        manager().setUploadTimer();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        awaitIdle();
        // false: to the server, not to external storage
        assertEquals(Boolean.FALSE, tree.external);
    }

    @Test
    public void crashTextFromAnotherThreadAndDisposeLoseNoLine() throws Exception {
        KeyedFileTree tree = new KeyedFileTree(context, key);
        awaitIdle();
        for (int i = 0; i < 50; i++) {
            tree.println(Log.INFO, "line " + i + ";", null, LogChannel.ANY);
            // getCrashLogText is called from the test thread while the manager writes on its own
            // thread. After every one of the 50 lines, its text must still contain the End marker.
            assertTrue(manager().getCrashLogText().contains("==End=="));
        }
        awaitIdle();
        // Disposes without clearing the field; the comment below records that the next tree still
        // writes through a new manager.
        manager().dispose();
        // a tree made after dispose writes through a new manager
        tree = new KeyedFileTree(context, key);
        awaitIdle();
        tree.println(Log.INFO, "line 50;", null, LogChannel.ANY);
        awaitIdle();
        stopManager();

        StringBuilder all = new StringBuilder();
        for (File file : logFiles()) {
            all.append(decrypt(file));
        }
        for (int i = 0; i <= 50; i++) {
            assertTrue(all.toString().contains("line " + i + ";"));
        }
    }

    private static LogFileManager manager() throws Exception {
        // Null once stopManager has run.
        return (LogFileManager) managerField().get(null);
    }

    private File[] logFiles() {
        // Expects the logs folder to exist. Name order puts the seeded files first, then the
        // tree's files in roll order.
        File[] files = new File(context.getFilesDir(), "logs").listFiles();
        Arrays.sort(files);
        return files;
    }

    private String decrypt(File file) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole file is read through the decrypting stream with the test's key and decoded as
        // UTF-8.
        try (InputStream in = CryptoUtils.INSTANCE.openDecryptingStream(file, key, context)) {
            in.transferTo(out);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Waits until the manager's thread has handled everything posted so far. */
    private void awaitIdle() throws Exception {
        // A manager must exist, so this is called only after a KeyedFileTree has been made. The
        // looper runs messages in order, so the latch counts down only after earlier posts.
        LogFileManager manager = (LogFileManager) managerField().get(null);
        CountDownLatch done = new CountDownLatch(1);
        new Handler(manager.getLooper()).post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
