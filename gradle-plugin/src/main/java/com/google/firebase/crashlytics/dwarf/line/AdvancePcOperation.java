package com.google.firebase.crashlytics.dwarf.line;

import com.google.firebase.crashlytics.internal.io.binary.ByteReader;

import java.io.IOException;

/* Advances the address register by an operation advance times the minimum instruction length. */
public class AdvancePcOperation implements LineOperation {

  @Override
  public boolean apply(LineProgram program, ByteReader reader) throws IOException {
    int operationAdvance = reader.readUleb128();
    // Scaled by the minimum instruction length. With length 4, an operand of 3 advances the
    // address by 12.
    program.registers.address += operationAdvance * program.header.minimumInstructionLength;
    return false;
  }
}
