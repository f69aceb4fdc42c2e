/*
 * Declares moving and copying a source file to a target, failing with IOException or
 * FileOperationException.
 */
package com.google.firebase.crashlytics.ndk;

import com.google.firebase.crashlytics.ndk.error.FileOperationException;

import java.io.File;
import java.io.IOException;

public interface FileTransfer {
  void move(File source, File target) throws IOException, FileOperationException;

  void copy(File source, File target) throws IOException, FileOperationException;
}
