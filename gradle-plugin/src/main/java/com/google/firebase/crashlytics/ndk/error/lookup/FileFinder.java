/*
 * Declares finding a LookupResult for a target file relative to a source root.
 */
package com.google.firebase.crashlytics.ndk.error.lookup;

import java.io.File;
import java.io.IOException;

public interface FileFinder {
  LookupResult find(File target, String sourceRoot) throws FileLookupException, IOException;
}
