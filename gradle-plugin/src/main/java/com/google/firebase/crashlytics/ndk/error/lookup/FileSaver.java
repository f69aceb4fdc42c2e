/*
 * Declares writing a LookupResult to a target file, possibly throwing IOException.
 */
package com.google.firebase.crashlytics.ndk.error.lookup;

import java.io.File;
import java.io.IOException;

public interface FileSaver {
  void save(LookupResult source, File target) throws IOException;
}
