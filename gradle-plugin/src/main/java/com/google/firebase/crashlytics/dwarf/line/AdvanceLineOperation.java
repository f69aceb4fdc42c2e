package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/** Advances the line register by a signed LEB128 value. */
public class AdvanceLineOperation implements LineOperation {

  @Override
  public boolean apply(LineProgram program, ByteReader reader) throws IOException {
    // The operand is signed, so the line can move backwards.
    program.registers.line += reader.readSleb128();
    return false;
  }
}
