package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

import javax.crypto.SecretKey;

/**
 * The log key is kept across restarts, so files written before a restart still decrypt.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFileUploaderTest {

    @Test
    public void logKeyIsKeptAcrossRestarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NuovoPreferences.initialise(context);

        SecretKey first = newUploader(context).getEncryptionKey();
        // a new process: a new uploader reads the key stored under LOG_SECRET
        SecretKey second = newUploader(context).getEncryptionKey();

        assertArrayEquals(first.getEncoded(), second.getEncoded());
    }

    private static LogFileUploader newUploader(Context context) throws Exception {
        Constructor<LogFileUploader> constructor = LogFileUploader.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(context);
    }
}
