/*
 * Finds the built native library that matches a given file under a libs directory and returns the
 * SHA-1 hex digest of its bytes. readContent takes the ABI from the given file's parent folder,
 * searches the libs directory recursively with FileNameMatcher, requires exactly one match and
 * then hashes it with readFile.
 */
package com.google.firebase.crashlytics.ndk.error.lookup;

import com.google.common.collect.ImmutableList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class NdkLibraryReader implements LibraryContentReader {
  /**
   * Root of the recursive search; readContent requires it to be an existing directory.
   */
  private final File libsDirectory;

  public NdkLibraryReader(File libsDirectory) {
    this.libsDirectory = libsDirectory;
  }

  /**
   * Hashes the file through a buffered stream, which is closed quietly even when hashing fails.
   */
  public static String readFile(File file) throws IOException {
    BufferedInputStream stream = null;
    try {
      stream = new BufferedInputStream(new FileInputStream(file));

      return org.apache.commons.codec.digest.DigestUtils.sha1Hex(stream);
    } finally {
      IOUtils.closeQuietly(stream);
    }
  }

  @Override
  public String readContent(File file) throws IOException {
    // Fails early with a configuration hint when the directory is missing or is not a directory.
    if (!libsDirectory.isDirectory()) {
      throw new IOException(
          String.format(
              "Could not find NDK libs output directory '%s'. %s",
              libsDirectory.getAbsolutePath(),
              "Is the -androidNdkLibsOut setting configured correctly?"));
    }

    // For example, obj/x86/libfoo.so gives the ABI x86.
    String abi = file.getParentFile().getName();
    // Libraries of the hard-float ABI are looked up in the armeabi-v7a folder
    if (abi.equals("armeabi-v7a-hard")) {
      abi = "armeabi-v7a";
    }

    // TrueFileFilter descends into every subdirectory, so the ABI folder may sit at any depth
    // below the libs directory.
    List<File> files = ImmutableList.copyOf(FileUtils.listFiles(libsDirectory, new FileNameMatcher(file, abi), TrueFileFilter.INSTANCE));

    if (files.isEmpty()) {
      throw new FileNotFoundException(
          "File matching "
              + file
              + " in "
              + libsDirectory
              + " was not found. Is the -androidNdkLibsOut setting configured correctly?");
    } else if (files.size() > 1) {
      // Several matches, such as two nested x86 folders each holding libfoo.so, are ambiguous and
      // rejected with an unchecked exception.
      throw new IllegalArgumentException(
          "Multiple files matching "
              + file
              + " in "
              + libsDirectory
              + " were found. "
              + "Is the -androidNdkLibsOut setting configured correctly?");
    }

    File fileMatch = files.get(0);

    if (!fileMatch.exists()) {
      throw new FileNotFoundException(
          fileMatch.getAbsolutePath()
              + " was not found. Is the -androidNdkLibsOut setting configured correctly?");
    }

    return readFile(fileMatch);
  }

  // Accepts files named like the target file that sit in a folder named after the ABI
  private final class FileNameMatcher implements IOFileFilter {
    private final File targetFile;
    private final String abiFolder;

    FileNameMatcher(File targetFile, String abiFolder) {
      this.targetFile = targetFile;
      this.abiFolder = abiFolder;
    }

    @Override
    public boolean accept(File file) {
      return this.accept(file, file.getName());
    }

    @Override
    public boolean accept(File file, String name) {
      // Both the file name and the immediate parent folder name must be equal, so target
      // x86/libfoo.so accepts libs/x86/libfoo.so but not libs/arm64-v8a/libfoo.so.
      return name.equals(targetFile.getName())
          && file.getParentFile().getName().equals(abiFolder);
    }
  }
}
