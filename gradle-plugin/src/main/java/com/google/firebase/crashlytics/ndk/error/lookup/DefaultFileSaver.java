/*
 * Saves a lookup result to a target file by passing both unchanged to LookupResultWriter.write.
 */
package com.google.firebase.crashlytics.ndk.error.lookup;

import java.io.File;
import java.io.IOException;

public class DefaultFileSaver implements FileSaver {
  @Override
  public void save(LookupResult file, File target) throws IOException {
    LookupResultWriter.write(file, target);
  }
}
