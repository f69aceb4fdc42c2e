package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/** Reads a file entry and adds it to the line program. */
public class DefineFileOperation implements LineOperation {

  @Override
  public boolean apply(LineProgram program, ByteReader reader) throws IOException {
    // Java evaluates arguments left to right, so the name string is read before the three ULEB128
    // values.
    program.defineFile(reader.readString(com.google.common.base.Charsets.UTF_8), reader.readUleb128(), reader.readUleb128(), reader.readUleb128());
    return false;
  }
}
