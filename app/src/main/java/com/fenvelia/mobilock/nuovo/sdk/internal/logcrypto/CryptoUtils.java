/*
 * Makes 256-bit AES keys and wraps files in AES/CBC/PKCS5Padding cipher streams, then writes the
 * decrypted content into zip archives: either one timestamped zip of many files on external
 * storage, or one zip per file in a "zips" folder. Both stream openers load a single IV through
 * IvPreferences, and the first one called with none stored creates and saves it. Encrypting and
 * decrypting streams therefore share that IV, which CBC needs for a round trip to give back the
 * original bytes.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import android.content.Context;
import android.os.Environment;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CryptoUtils {
    /**
     * Shared by every call to generateIv, which is its only user here.
     */
    private static final SecureRandom secureRandom;
    public static final CryptoUtils INSTANCE = new CryptoUtils();

    static {
        secureRandom = new SecureRandom();
    }

    private CryptoUtils() {
    }

    @NotNull
    public final SecretKey generateKey() {
        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(256);
            SecretKey key = kg.generateKey();
            return key;
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as unchecked so callers need not declare NoSuchAlgorithmException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Decryption is lazy: ciphertext is read from the file only as the returned stream is read,
     * and padding is stripped at its end. The caller owns the stream, and closing it also closes
     * the FileInputStream inside.
     */
    @NotNull
    public final CipherInputStream openDecryptingStream(@NotNull File rawFile, @NotNull SecretKey key, @Nullable Context context) throws FileNotFoundException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        InputStream is = new FileInputStream(rawFile);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // reuse the stored IV, or create and store one
        byte[] iv = IvPreferences.INSTANCE.loadIv(context);
        // Once an IV is saved, later calls to either opener load it rather than make a new one, as
        // long as the preference stays set.
        if (iv == null) {
            // AES has a 16-byte block, so the IV is 16 bytes.
            iv = generateIv(cipher.getBlockSize());
            IvPreferences.INSTANCE.saveIv(context, iv);
        }
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return new CipherInputStream(is, cipher);
    }

    @NotNull
    public final CipherOutputStream openEncryptingStream(@NotNull File out, @Nullable SecretKey key, @Nullable Context context) throws FileNotFoundException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        // Opened in append mode, so new ciphertext goes after any bytes already in the file.
        OutputStream output = new FileOutputStream(out, true);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // reuse the stored IV, or create and store one
        byte[] iv = IvPreferences.INSTANCE.loadIv(context);
        if (iv == null) {
            iv = generateIv(cipher.getBlockSize());
            IvPreferences.INSTANCE.saveIv(context, iv);
        }
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return new CipherOutputStream(output, cipher);
    }

    @NotNull
    public final byte[] generateIv(int blockSize) {
        byte[] iv = new byte[blockSize];
        secureRandom.nextBytes(iv);
        return iv;
    }

    /**
     * Fails with RuntimeException unless external storage is mounted. The zip name has minute
     * precision, so two exports in the same minute write the same path, and the second replaces
     * the first.
     */
    public final void exportDecryptedZip(@NotNull File[] files, @Nullable String folderName, @NotNull SecretKey key, @Nullable Context context) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IOException {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // A null folderName makes this File constructor throw NullPointerException.
            File directory = new File(Environment.getExternalStorageDirectory(), folderName);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String filename = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + ".zip";
            File localOutputFile = new File(directory, filename);
            ZipOutputStream zos = null;
            try {
                zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(localOutputFile)));
                // One 80000-byte buffer is reused for every file.
                byte[] localBuffer = new byte[80000];
                int count = files.length;
                int index = 0;
                BufferedInputStream is = null;
                while (index < count) {
                    InputStream originalFile = new FileInputStream(files[index]);
                    CipherInputStream decryptedFile = openDecryptingStream(files[index], key, context);
                    try {
                        is = new BufferedInputStream(decryptedFile);
                        // Entries use only the file name, so two inputs with the same name in
                        // different folders make putNextEntry throw ZipException.
                        zos.putNextEntry(new ZipEntry(files[index].getName()));
                        while (true) {
                            int read = is.read(localBuffer, 0, 80000);
                            if (read == -1) {
                                break;
                            }
                            zos.write(localBuffer, 0, read);
                        }
                    } catch (Throwable t) {
                        // Closes this file's streams before rethrowing; the outer catch then
                        // closes the zip.
                        closeQuietly(is, originalFile);
                        throw t;
                    }
                    closeQuietly(is, originalFile);
                    index++;
                }
            } catch (Throwable t) {
                // Unlike decryptToZip, a partial archive here is closed but not deleted.
                closeQuietly(zos);
                throw t;
            }
            // Closing writes the zip's central directory, and without it the archive cannot be
            // read.
            closeQuietly(zos);
        } else {
            throw new RuntimeException("Media not mounted or write access is not permitted");
        }
    }

    /**
     * Closes each stream in order, logging failures and going on to the next. A null array is
     * skipped, and a null element throws NullPointerException, which is caught and logged like any
     * other failure.
     */
    private final void closeQuietly(Closeable... stream) {
        if (stream != null) {
            for (Closeable closeable : stream) {
                try {
                    closeable.close();
                } catch (Throwable e) {
                    AppLog.error(e, "error ");
                }
            }
        }
    }

    /**
     * The zip goes in a "zips" folder two levels above rawFile. For example, /a/b/logs/x.log gives
     * /a/b/zips/x.log.zip, holding one entry named x.log.
     */
    @NotNull
    public final File decryptToZip(@NotNull File rawFile, @NotNull SecretKey key, @Nullable Context context) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IOException {
        ZipOutputStream zos = null;
        File localOutputFile = null;
        CipherInputStream decryptedFile = null;
        try {
            decryptedFile = openDecryptingStream(rawFile, key, context);
            BufferedInputStream is = new BufferedInputStream(decryptedFile);
            // rawFile needs a parent directory; otherwise getParentFile returns null and the next
            // line throws NullPointerException.
            File parentFile = rawFile.getParentFile();
            File file = new File(parentFile.getParent(), "zips");
            if (!file.exists()) {
                file.mkdirs();
            }
            localOutputFile = new File(file, "" + rawFile.getName() + ".zip");
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(localOutputFile)));
            ZipEntry zipEntry = new ZipEntry(rawFile.getName());
            zos.putNextEntry(zipEntry);
            byte[] localBuffer = new byte[8192];
            while (true) {
                int read = is.read(localBuffer);
                if (read < 0) {
                    break;
                }
                zos.write(localBuffer, 0, read);
                // Flushes after every chunk.
                zos.flush();
            }
            // The finally block closes the zip before the caller receives the file, so the
            // returned archive is complete.
            return localOutputFile;
        } catch (Exception e) {
            // drop the partial zip before rethrowing
            if (localOutputFile != null && localOutputFile.exists()) {
                localOutputFile.delete();
            }
            throw e;
        } finally {
            // Closing decryptedFile also closes its file stream, so the BufferedInputStream
            // wrapper needs no separate close.
            closeQuietly(zos, decryptedFile);
        }
    }
}
