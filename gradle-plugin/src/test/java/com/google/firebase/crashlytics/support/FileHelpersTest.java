/*
 * Exercises FileHelpers in a JUnit temporary folder. One test takes a single file through
 * directory reset, copying, content comparison, SHA-1 and zipping, then reads the zip back. The
 * other unzips a nested archive. Both tests then check /proc/self/fd, the Linux list of this
 * process's open descriptors, to confirm that nothing still holds the zip open.
 */
package com.google.firebase.crashlytics.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The FileHelpers methods that the symbol tasks call: directories, digests and zips. */
public class FileHelpersTest {

  /**
   * Each test gets a fresh folder that is deleted afterwards, so the fixed names used below cannot
   * clash between tests.
   */
  @Rule public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void directoriesDigestsAndZips() throws Exception {
    File dir = temp.newFolder("out");
    File old = new File(dir, "old.json");
    Files.write(old.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
    // old.json is written first so that the empty listing checked below shows recreateDirectory
    // removed what was there, not only that the folder exists.
    FileHelpers.recreateDirectory(dir);
    assertTrue(dir.isDirectory());
    assertArrayEquals(new String[0], dir.list());
    try {
      // newFile leaves a regular file at this path, so createDirectory must fail there with an
      // IOException whose message starts as checked.
      FileHelpers.createDirectory(temp.newFile("plain"));
      fail("a plain file is no directory");
    } catch (IOException expected) {
      assertTrue(expected.getMessage().startsWith("Could not create directory"));
    }

    File symbols = new File(dir, "libsample.so.json");
    Files.write(symbols.toPath(), "{\"lines\":[]}".getBytes(StandardCharsets.UTF_8));
    File copy = temp.newFile("copy.json");
    FileHelpers.copyFile(symbols, copy);
    assertTrue(FileHelpers.haveSameContents(symbols, copy));
    // Overwriting the copy with different bytes shows that haveSameContents compares contents, not
    // merely that both files exist.
    Files.write(copy.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
    assertFalse(FileHelpers.haveSameContents(symbols, copy));
    // A SHA-1 digest is 20 bytes, so its hex form is 40 characters.
    assertEquals(40, FileHelpers.sha1Hex(symbols).length());

    File zip = new File(dir, "symbols.zip");
    FileHelpers.zipFile(symbols, zip, false);
    assertTrue(FileHelpers.isValidZip(zip));
    // The JSON file itself is not an archive, so isValidZip must refuse it.
    assertFalse(FileHelpers.isValidZip(symbols));
    assertEquals("{\"lines\":[]}", FileHelpers.readFirstZipEntry(zip));
    assertFalse(isOpen(zip));
  }

  @Test
  public void unzipMakesFoldersAndClosesTheArchive() throws Exception {
    File zip = temp.newFile("nested.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // Only x86/ has a directory entry; x86/lib has none, so reading the file back shows unzip
      // makes the missing parent folder itself.
      out.putNextEntry(new ZipEntry("x86/"));
      out.putNextEntry(new ZipEntry("x86/lib/a.json"));
      // The entry holds the single byte '1', which readFile must give back as the string "1".
      out.write('1');
    }
    File dir = temp.newFolder("unzipped");
    FileHelpers.unzip(zip, dir);
    assertEquals("1", FileHelpers.readFile(new File(dir, "x86/lib/a.json")));
    assertFalse(isOpen(zip));
  }

  /** Whether this process holds the file open (Linux lists its descriptors in /proc/self/fd). */
  private static boolean isOpen(File file) throws IOException {
    for (File fd : new File("/proc/self/fd").listFiles()) {
      if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
        return true;
      }
    }
    return false;
  }
}
