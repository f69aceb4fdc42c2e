package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/** Resets the per-row registers and emits a row. */
public class EndSequenceOperation implements LineOperation {

  @Override
  public boolean apply(LineProgram program, ByteReader reader) throws IOException {
    // Marks the row that ends the sequence; returning true emits it, and the line reader then resets
    // every register.
    program.registers.isa = 0;
    program.registers.basicBlock = false;
    program.registers.epilogueBegin = false;
    program.registers.endSequence = true;
    return true;
  }
}
