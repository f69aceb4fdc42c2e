/*
 * Declares reading a given file and returning its content as a String.
 */
package com.google.firebase.crashlytics.ndk.error.lookup;

import java.io.File;
import java.io.IOException;

public interface LibraryContentReader {
  String readContent(File file) throws IOException;
}
