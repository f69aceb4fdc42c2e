package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import java.io.File;
import java.util.concurrent.Callable;

import javax.crypto.SecretKey;

import org.jetbrains.annotations.Nullable;

final class UploadTask implements Callable<Void> {
    final LogFileUploader owner;
    final File[] files;
    final SecretKey key;

    UploadTask(LogFileUploader owner, File[] files, SecretKey key) {
        this.owner = owner;
        this.files = files;
        this.key = key;
    }

    /**
     * Any failure from the export, checked or not, reaches the caller wrapped in a
     * RuntimeException.
     */
    @Override
    @Nullable
    public final Void call() {
        try {
            // decrypts the log files into a zip on external storage
            // Writes one zip into the NU-LOGS folder on external storage, using the owner's
            // context to find the stored IV.
            CryptoUtils.INSTANCE.exportDecryptedZip(this.files, "NU-LOGS", this.key, LogFileUploader.contextOf(this.owner));
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
