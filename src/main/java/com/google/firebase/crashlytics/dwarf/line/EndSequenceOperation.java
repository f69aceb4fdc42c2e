package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/** Resets the per-row registers and emits a row. */
public class EndSequenceOperation implements LineOperation {

  @Override
  public boolean apply(LineProgram program, ByteReader reader) throws IOException {
    // Only isa and the flags are cleared; address and line keep their values. Returning true emits
    // a row.
    program.registers.isa = 0;
    program.registers.basicBlock = false;
    program.registers.epilogueBegin = false;
    program.registers.endSequence = false;
    return true;
  }
}
