package com.fenvelia.mobilock.nuovo.sdk.internal.logfile;

import java.io.File;

import javax.crypto.SecretKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the log header, an optional encryption key and a callback for collected files.
 */
public interface IFile {

    void handleFiles(@NotNull File[] files, boolean externalMemory);

    @NotNull
    String getLogHeader();

    /**
     * Get encryption key.
     */
    @Nullable
    SecretKey getEncryptionKey();
}
