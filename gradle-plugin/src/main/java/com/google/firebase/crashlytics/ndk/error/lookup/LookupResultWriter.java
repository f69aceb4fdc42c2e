package com.google.firebase.crashlytics.ndk.error.lookup;

import com.google.firebase.crashlytics.support.FileHelpers;
import java.io.File;
import java.io.IOException;

/** Saves a lookup result by copying the file it found to the target. */
public class LookupResultWriter {

  public static void write(LookupResult result, File target) throws IOException {
    FileHelpers.copyFile(result.file, target);
  }
}
