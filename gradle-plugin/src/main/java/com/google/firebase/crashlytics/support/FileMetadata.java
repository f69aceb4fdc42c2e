/*
 * Holds an identifier, a name and a file in final fields that are exposed through getters and
 * never reassigned.
 */
package com.google.firebase.crashlytics.support;

import java.io.File;

public class FileMetadata {
  private final String a;
  private final String b;
  private final File c;

  public FileMetadata(String identifier, String name, File file) {
    this.a = identifier;
    this.b = name;
    this.c = file;
  }

  public File a() {
    return c;
  }

  public String b() {
    return b;
  }

  /**
   * Returns the identifier passed first to the constructor, even though its field is named a.
   */
  public String c() {
    return a;
  }
}
