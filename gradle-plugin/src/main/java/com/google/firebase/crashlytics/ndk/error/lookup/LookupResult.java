package com.google.firebase.crashlytics.ndk.error.lookup;

import java.io.File;

/** What a FileFinder found: the file that a path resolved to under a source root. */
public class LookupResult {

  public final File file;

  public LookupResult(File file) {
    this.file = file;
  }
}
