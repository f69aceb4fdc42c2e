package com.google.firebase.crashlytics.support;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import org.xml.sax.Locator;

public class FileHelpers {
  public static final int BUFFER_SIZE = 2048;

  public static void copyStream(InputStream inputStream, OutputStream outputStream)
      throws IOException {
    // Neither stream is closed; the caller owns both.
    byte[] buf = new byte[1024];
    int len;
    while ((len = inputStream.read(buf)) != -1) {
      outputStream.write(buf, 0, len);
    }
    outputStream.flush();
  }

  /** Redirects input stream to output stream asynchronously. */
  public static Thread redirectStreamAsync(final InputStream inputStream,
      final OutputStream outputStream) {
    final Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          copyStream(inputStream, outputStream);
        } catch (IOException ex) {
          // The exception ends the thread; the caller can join the returned thread.
          throw new RuntimeException(ex);
        }
      }
    }, "Crashlytics Async Redirect");
    thread.start();
    return thread;
  }

  /** Checks that the specified file name is a crashlytics jar file. */
  public static boolean isCrashlyticsJar(String name) {
    // Lower-casing makes both the prefix and extension checks case-insensitive.
    String s = name.toLowerCase();
    return s.endsWith(".jar") && s.startsWith("crashlytics-");
  }

  @Deprecated
  public static void unzip(File zipFile, File outputDir)
      throws IOException {
    final ZipFile archive = new ZipFile(zipFile);
    try {
      final Enumeration e = archive.entries();
      while (e.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) e.nextElement();
        final File outputFile = new File(outputDir, entry.getName());
        // Runs before the output file is opened, so an escaping entry creates nothing outside
        // outputDir.
        ensureInsideDirectory(outputDir, outputFile, entry);
        if (entry.isDirectory()) {
          createDirectory(outputFile);
          continue;
        }
        createDirectory(outputFile.getParentFile());
        // Closing the archive also closes this stream if the output file cannot be opened.
        InputStream in = new BufferedInputStream(archive.getInputStream(entry));
        byte[] buf = new byte[BUFFER_SIZE];
        int len2;
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(
            outputFile), BUFFER_SIZE);
        try {
          while ((len2 = in.read(buf, 0, BUFFER_SIZE)) != -1) {
            out.write(buf, 0, len2);
          }
          out.flush();
        } finally {
          out.close();
          in.close();
        }
      }
    } finally {
      archive.close();
    }
  }

  public static File createFolder(File folder) throws IOException {
    if (!folder.exists() && !folder.mkdirs()) {
      throw new IOException("Crashlytics could not create folder: " + folder);
    }
    return folder;
  }

  public static String sha1Hex(File file) throws IOException {
    return DigestUtils.sha1Hex(FileUtils.readFileToByteArray(file));
  }

  /** Reads the first entry from the zip file and returns the content as String. */
  public static String readFirstZipEntry(File zipSrc) throws IOException {
    if (!zipSrc.exists() || !zipSrc.isFile()) {
      throw new FileNotFoundException("source file does not exist: " + zipSrc);
    }

    final ZipInputStream in = new ZipInputStream(new BufferedInputStream(
        new FileInputStream(zipSrc)));
    in.getNextEntry();
    // Reads only the first entry, up to the end of that entry ("" when it is empty or there is
    // none), and closes the stream.
    return readStream(in);
  }

  public static void createDirectory(File folder) throws IOException {
    if (!folder.exists()) {
      folder.mkdirs();
    }
    // Checks the result rather than the return value of mkdirs, so a directory created
    // concurrently still counts. An existing plain file fails.
    if (!folder.exists() || !folder.isDirectory()) {
      throw new IOException("Could not create directory: " + folder);
    }
  }

  public static void copyFile(File src, File dest) throws IOException {
    FileChannel srcChannel = null;
    FileChannel dstChannel = null;
    try {
      srcChannel = new FileInputStream(src).getChannel();
      dstChannel = new FileOutputStream(dest).getChannel();
      dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
    } finally {
      if (srcChannel != null) {
        srcChannel.close();
      }
      if (dstChannel != null) {
        dstChannel.close();
      }
    }
  }
  /**
   * Creates an identifier from a file's name and its canonical path, falling back to the
   * absolute path when the canonical one cannot be resolved.
   */
  public static String createUniqueId(File file) {
    String uuid;
    if (file == null) {
      throw new IllegalArgumentException("Crashlytics cannot create a unique identifier from a null file.");
    } else {
      try {
        // The canonical path maps different spellings of the same file to one id. The
        // absolute-path fallback does not, so it can produce a different id for the same file.
        uuid = String.format("%s-%s", file.getName(), DigestUtils.md5Hex(file.getCanonicalPath()));
      } catch (IOException e) {
        uuid = String.format("%s-%s", file.getName(), DigestUtils.md5Hex(file.getAbsolutePath()));
      }
    }
    return uuid;
  }


  public static void zipFile(File src, File dest, boolean useFullPathForEntry)
      throws IOException {
    if (!src.exists() || !src.isFile()) {
      throw new IllegalArgumentException("Source file does not exist: " + src);
    }

    final BufferedInputStream in = new BufferedInputStream(new FileInputStream(src));
    final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
        new FileOutputStream(dest)));
    final byte[] buffer = new byte[BUFFER_SIZE];
    // The full-path form stores src exactly as given, relative or absolute.
    final String entryName = useFullPathForEntry ? src.toString() : src.getName();
    final ZipEntry zipEntry = new ZipEntry(entryName);
    try {
      out.putNextEntry(zipEntry);
      int read;
      while ((read = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
        out.write(buffer, 0, read);
      }
    } finally {
      in.close();
      out.close();
    }
  }

  public static boolean haveSameContents(File file1, File file2) throws IOException {
    if (file1.exists() && file2.exists()) {
      return sha1Hex(file1)
          .equals(sha1Hex(file2));
    } else if (!file1.exists() && !file2.exists()) {
      // Two missing files count as equal. Exactly one missing counts as different.
      return true;
    }
    return false;
  }

  public static String readFile(File file) throws IOException {
    if (!file.exists() || !file.isFile()) {
      throw new FileNotFoundException("source file does not exist: " + file);
    }
    return readStream(new FileInputStream(file));
  }

  public static boolean isValidZip(File file) {
    boolean valid = true;
    ZipFile zipFile = null;
    try {
      // A file counts as valid if ZipFile can open it; entry data is not read.
      zipFile = new ZipFile(file);
    } catch (Exception ex) {
      valid = false;
    } finally {
      if (zipFile != null) {
        try {
          zipFile.close();
        } catch (IOException ex) {
          // Ignored exception here.
        }
      }
    }
    return valid;
  }

  public static String readStream(InputStream in) {
    Scanner scanner = null;
    try {
      // The "\A" delimiter matches only at the start of input, so next() returns the whole stream
      // as one token. An empty stream yields "". Closing the scanner also closes the stream.
      scanner = new Scanner(in, "UTF8").useDelimiter("\\A");
      String text = scanner.hasNext() ? scanner.next() : "";
      return text;
    } finally {
      if (scanner != null) {
        scanner.close();
      }
    }
  }

  /**
   * Extracts all entries in a zip file to specific directory.
   */
  public static void extractAll(ZipFile zip, File destDir) throws IOException {
    final Enumeration e = zip.entries();
    while (e.hasMoreElements()) {
      extractEntry(zip, (ZipEntry) e.nextElement(), destDir);
    }
  }

  public static String getSimpleExtension(String filename) {
    if (filename == null) {
      return null;
    }

    String result = filename;
    final int i = filename.lastIndexOf(".");
    // Using i > 0 rather than i >= 0 returns dot-prefixed names like ".profile" unchanged. A name
    // without a dot is also returned whole. "a.tar.gz" yields "gz".
    if (i > 0) {
      result = result.substring(i + 1);
    }
    return result;
  }

  /**
   * Gets a resource by name. The resource has to be in the classpath.
   * <p>
   *
   * @param relativePath The resource name.
   * @return the resource as <code>File</code>.
   * @throws FileNotFoundException if no resource can be found.
   */
  public static File getResourceFile(String relativePath) throws FileNotFoundException {
    File result = null;
    try {
      final URL url = FileHelpers.class.getClassLoader().getResource(relativePath);
      if (url != null) {
        result = new File(url.toURI());
      }
    } catch (URISyntaxException e) {
      // do nothing
    }

    // Thrown without a message when the resource is absent or its file no longer exists.
    if (result == null || !result.exists()) {
      throw new FileNotFoundException();
    }
    return result;
  }

  /** Rejects zip entries whose path would resolve outside the destination directory. */
  private static void ensureInsideDirectory(File destDir, File target, ZipEntry entry)
      throws IOException {
    final String destPath = destDir.getCanonicalPath();
    final String targetPath = target.getCanonicalPath();
    // Canonical paths resolve ".." and symlinks before comparing. The separator suffix keeps a
    // sibling such as "/out2/x" from passing as inside "/out". The directory itself is allowed,
    // which covers a "./" entry.
    if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
      throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
    }
  }

  private static void extractEntry(ZipFile zipFile, ZipEntry entry, File destDir)
      throws IOException {
    // Checked before any directory or file is created for this entry.
    ensureInsideDirectory(destDir, new File(destDir, entry.getName()), entry);
    if (entry.isDirectory()) {
      final File newDirectory = new File(destDir, entry.getName());
      createDirectory(newDirectory);
      return;
    }

    // Create intermediate directories if necessary
    final File outputFile = new File(destDir, entry.getName());
    // Archives may lack directory entries or list them after their files, so the parent is created
    // here.
    if (!outputFile.getParentFile().exists()) {
      final File newDirectory = outputFile.getParentFile();
      createDirectory(newDirectory);
    }

    final BufferedInputStream inputStream = new BufferedInputStream(
        zipFile.getInputStream(entry));
    BufferedOutputStream outputStream = null;
    try {
      outputStream = new BufferedOutputStream(
          new FileOutputStream(outputFile));
      IOUtils.copy(inputStream, outputStream);
    } catch (IOException ex) {
      throw ex;
    } finally {
      if (outputStream != null) {
        outputStream.close();
      }
      inputStream.close();
    }
  }

  public static String detectLineSeparator(String string) {
    final int lfIndex = string.indexOf('\n');
    final int crIndex = string.indexOf('\r');
    if (lfIndex < 0) {
      if (crIndex >= 0) {
        return "\r";
      } else { // No line end characters.
        // Text without any line break falls back to the platform separator.
        return System.getProperty("line.separator");
      }
    } else if (crIndex >= 0) {
      // Only the first CR and the first LF are looked at. "\r\n" is reported only when that LF
      // directly follows that CR. Otherwise LF wins, so "a\rb\nc" yields "\n".
      if (lfIndex == crIndex + 1) {
        return "\r\n";
      } else {
        return "\n";
      }
    } else {
      return "\n";
    }
  }

  public static String detectLineSeparator(InputStream input) {
    return detectLineSeparator(readStream(input));
  }

  public static int getCharOffset(InputStream stream, Locator locator) throws IOException {
    // Locator positions are 1-based, and countCharsUntil expects 0-based ones.
    return getCharOffset(stream, locator.getLineNumber() - 1,
        locator.getColumnNumber() - 1);
  }

  public static int getCharOffset(InputStream stream, int row, int col) throws IOException {
    final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
    return countCharsUntil(reader, row, col);
  }

  private static int countCharsUntil(BufferedReader reader, int row, int col)
      throws IOException {
    int i = reader.read();
    int r = 0;
    char c;
    char lc = '\0';
    int cc = 0;
    int offset = 0;

    // Stops once the reader stands at the 0-based (row, col), or at end of input, in which case
    // the total character count is returned. A CR followed by LF counts as one line break. A lone
    // CR ends its line only when the next character is read. For "ab\rcd", row 1, col 1 gives 4,
    // the index of 'd'. For "ab\r\ncd" it gives 5.
    while (i != -1 && (r != row || col != cc)) {
      // cr character followed by something other than lf
      c = (char) i;
      if (c != '\n' && lc == '\r') { // line found
        r++;
        cc = 0;
      }

      if (c != '\r') {
        if (c == '\n') {
          r++;
          cc = 0;
        } else {
          cc++;
        }
      }

      offset++;
      i = reader.read();
      lc = c;
    }

    return offset;
  }

  public static void recreateDirectory(File dirToCreate) throws IOException {
    if (dirToCreate.exists()) {
      FileUtils.deleteDirectory(dirToCreate);
    }
    // Any previous contents are gone; the directory is left empty.
    dirToCreate.mkdirs();
  }

  public static boolean commitFile(File dest, File src) throws IOException {
    if (!src.exists()) {
      throw new IOException("Crashlytics cannot commit a missing file at " + src);
    }
    // With equal contents nothing moves, and src stays in place.
    if (haveSameContents(dest, src)) {
      return false;
    }
    if (dest.exists()) {
      com.google.firebase.crashlytics.support.CrashlyticsLogger.logD("Deleting old file at " + dest);
      // File.renameTo does not replace an existing target on every platform, so the old file is
      // removed first.
      dest.delete();
    }
    if (!src.renameTo(dest)) {
      throw new IOException("Could not rename " + src + " to " + dest);
    }
    return true;
  }

}
