/*
 * Declares a contract of a boolean check, two string accessors, a file accessor and an
 * IOException-throwing operation on release files.
 */
package com.google.firebase.crashlytics.e;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface g_2 {

  boolean d();

  String a();

  File c();

  void a(List<File> releaseFiles) throws IOException;

  String b();
}
