package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/** Sets the isa register from an unsigned LEB128 value. */
public class SetIsaOperation implements LineOperation {

  @Override
  public boolean apply(LineProgram program, ByteReader reader) throws IOException {
    // The operand is unsigned LEB128, so its length in bytes varies.
    program.registers.isa = reader.readUleb128();
    return false;
  }
}
